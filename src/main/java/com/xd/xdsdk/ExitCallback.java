/*
 * Receives the player's confirm or cancel of the exit alert.
 */
package com.xd.xdsdk;

/**
 * The player's answer to the exit alert.
 */
public interface ExitCallback {
    void onConfirm();

    void onCancle();
}
