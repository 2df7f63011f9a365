package com.taptap.tds.permission;

/**
 * The choice made in ForwardSettingDialog; the dialog dismisses itself after either call.
 */
public interface ForwardSettingCallback {
    /** The user chose to open the settings page. */
    void forwardSetting();

    /** The user closed the dialog. */
    void close();
}
