/*
 * Static switches read from XDCore: whether the game is a TapTap game, the alert layout name that
 * follows from it, and which real-name dialog opens.
 */
package com.xd.sdklib.helper;

import com.xd.sdk.privacy.GameAuthDialog;
import com.xd.sdk.privacy.RealNameDialog;
import com.xd.xdsdk.XDCore;

/**
 * What depends on the game's type and configuration.
 */
public class SpecialGameUtil {
    public static boolean isTapTapGame() {
        return XDCore.mGametype == XDCore.XDGameType.XDGameTypeTapTap;
    }

    public static String getAlertLayout() {
        return isTapTapGame() ? "xd_alert_taptap" : "xd_alert";
    }

    /** The real-name form, with the phone when the app asks for a bound phone. */
    public static void openRealNameDialog() {
        // Any positive bind-mobile setting opens the game-auth form; zero or a negative value
        // opens the plain real-name form.
        if (XDCore.getNeedBindMobile() > 0) {
            GameAuthDialog.openGameAuthDialog();
        } else {
            RealNameDialog.openRealName();
        }
    }
}
