/*
 * A lazily created singleton that reports whether a window's screen has a display cutout.
 */
package com.tds.moment.notch;

import android.os.Build;
import android.view.WindowInsets;
import android.view.Window;

public class NotchTools {
    private static NotchTools instance;

    /**
     * synchronized, so concurrent first calls all get one instance.
     */
    public static synchronized NotchTools getFullScreenTools() {
        if (instance == null) {
            instance = new NotchTools();
        }
        return instance;
    }

    /** Whether the screen has a display cutout (known from API 28). */
    public boolean isNotchScreen(Window window) {
        // Below API 28 there is no cutout API, so the answer is always false.
        if (window == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return false;
        }
        // Root insets are null until the decor view is attached. A call made before that returns
        // false even on a cutout screen.
        WindowInsets insets = window.getDecorView().getRootWindowInsets();
        return insets != null && insets.getDisplayCutout() != null;
    }
}
