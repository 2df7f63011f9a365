/*
 * Tip kinds passed to AntiAddictionPlatformInter; the pay check uses STATE_PAY_LIMIT and the
 * counter uses the two quit tips.
 */
package com.taptap.antiaddiction.uiinterface;

/**
 * Which tip the platform is asked to show.
 */
public enum AccountLimitTipEnum {
    STATE_ENTER_NO_LIMIT,
    STATE_ENTER_LIMIT,
    STATE_QUIT_TIP,
    STATE_CHILD_ENTER_STRICT,
    STATE_CHILD_ENTER_NO_LIMIT,
    STATE_CHILD_QUIT_TIP,
    STATE_PAY_LIMIT,
    SHOW_STATE_ANTI
}
