package com.xd.sdklib.helper;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * The ad attribution SDK's entry. No ad SDK is linked in this bundle, so there is no ad channel
 * and the events are only logged.
 */
public class AdSdkUtill {
    private static final String TAG = "AdSdkUtill";

    /** The channel the ad SDK gives, or null without one. */
    public static String initAdSdk(Activity activity, String appid) {
        return null;
    }

    public static void sendEvent(int type, String json) {
        Log.d(TAG, "event " + type + " " + json);
    }

    public static void sendRegisterEventWithUniqueId(Context context, String userId, String userType) {
        Log.d(TAG, "register " + userId + " " + userType);
    }

    public static void sendSessionEvent(int type, Activity activity) {
        Log.d(TAG, "session " + type);
    }

    public static String getChannelName(Context context) {
        return null;
    }
}
