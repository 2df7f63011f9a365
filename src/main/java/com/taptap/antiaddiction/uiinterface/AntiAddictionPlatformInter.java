/*
 * Contract the host implements and registers as AntiAddictionKit.antiAddictionPlatformInter; the
 * shown engine code checks it for null before each call. The count pop receives the seconds left
 * and the remind threshold. dismissCountTimePop receives true on logout and false when a limit
 * ends play.
 */
package com.taptap.antiaddiction.uiinterface;

import com.taptap.antiaddiction.OnResultListener;

/**
 * What the host platform shows for the engine, which has no UI of its own. Called on the main
 * thread.
 */
public interface AntiAddictionPlatformInter {
    void showCountTimePop(String state, String message, int leftTime, int popUpTime);

    void dismissCountTimePop(boolean isSwitchAccount);

    boolean hasTipDialogShow();

    void dismissProgress();

    void dismissCountTimePopByLoginStateChange();

    void showAuthTipProgress();

    void openRealNameAndPhoneDialog(int num, OnResultListener onResultListener);

    void showAccountTip(AccountLimitTipEnum state, StrictTypeEnum strictType, String title, String content, OnResultListener listener);

    void showAccountTip(int type, String content);

    void showAccountLimitTip(AccountLimitTipEnum state, String title, String content, OnResultListener listener, int remainTime, boolean isStrict);

    /**
     * The overload with an int before the listener is the one the pay check and the counter call.
     */
    void showAccountLimitTip(AccountLimitTipEnum state, String title, String content, int strategyMain, OnResultListener listener);
}
