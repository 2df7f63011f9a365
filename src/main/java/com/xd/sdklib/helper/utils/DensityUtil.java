/*
 * Converts dp to pixels by handing the value to DimenUtil.dip2px.
 */
package com.xd.sdklib.helper.utils;

import android.content.Context;

import com.xd.sdklib.helper.DimenUtil;

public class DensityUtil {
    public static int dp2px(Context context, float dpValue) {
        return DimenUtil.dip2px(context, dpValue);
    }
}
