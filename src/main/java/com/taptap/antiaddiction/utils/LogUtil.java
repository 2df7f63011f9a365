/*
 * Static logging helpers under one default tag. The debug switch is a single process-wide static
 * set by setIsDebug.
 */
package com.taptap.antiaddiction.utils;

import android.text.TextUtils;
import android.util.Log;

/**
 * Debug logs only while debug is on; error logs always.
 */
public class LogUtil {
    private static final String TAG = "AntiAddiction";
    private static boolean isDebug = false;

    public static void setIsDebug(boolean debug) {
        isDebug = debug;
    }

    public static void logd(String tag, String msg) {
        if (isDebug) {
            // An empty or null tag falls back to the default tag.
            Log.d(TextUtils.isEmpty(tag) ? TAG : tag, msg);
        }
    }

    public static void logd(String msg) {
        logd(TAG, msg);
    }

    public static void loge(String msg) {
        Log.e(TAG, msg);
    }
}
