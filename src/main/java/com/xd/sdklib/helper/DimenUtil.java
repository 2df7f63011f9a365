/*
 * Converts dp to pixels, rounded to the nearest whole pixel; for example, 10 dp at density 1.75
 * gives 18.
 */
package com.xd.sdklib.helper;

import android.content.Context;

public class DimenUtil {
    public static int dip2px(Context context, float dpValue) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
