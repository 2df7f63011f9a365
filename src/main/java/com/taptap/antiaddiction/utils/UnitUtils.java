/*
 * Converts dp to pixels by screen density and rounds to the nearest pixel; for example, 10 dp at
 * density 1.5 gives 15.
 */
package com.taptap.antiaddiction.utils;

import android.content.Context;

public class UnitUtils {
    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
