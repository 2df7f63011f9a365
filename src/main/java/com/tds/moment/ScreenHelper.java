/*
 * Switches a window to sticky immersive full screen through system UI visibility flags on its
 * decor view.
 */
package com.tds.moment;

import android.view.View;
import android.view.Window;

public class ScreenHelper {
    /** Sticky immersive full screen, both system bars hidden. */
    public static void fullScreenImmersive(Window window) {
        if (window == null) {
            // A null window is ignored.
            return;
        }
        // The LAYOUT flags let content draw under where the bars would be, and STABLE keeps insets
        // steady as the bars come and go. With IMMERSIVE_STICKY, a swipe shows the bars for a
        // moment and they hide again, with no change in visibility flags.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
