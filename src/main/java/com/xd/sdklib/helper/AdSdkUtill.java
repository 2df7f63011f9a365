/*
 * Thin static wrappers over AdTracker: initAdSdk starts it and returns its channel, and each event
 * method formats its arguments into one space-separated string passed to track.
 */
package com.xd.sdklib.helper;

import android.app.Activity;
import android.content.Context;

import com.attribution.AdTracker;

/**
 * The ad attribution SDK's entry: the SDK gives the app's ad channel, and takes the login,
 * register and session events.
 */
public class AdSdkUtill {
    /** The channel the ad SDK gives, or null without one. */
    public static String initAdSdk(Activity activity, String appid) {
        return AdTracker.start(activity, appid);
    }

    public static void sendEvent(int type, String json) {
        // For example, type 3 with json {} sends "event 3 {}".
        AdTracker.track("event " + type + " " + json);
    }

    public static void sendRegisterEventWithUniqueId(Context context, String userId, String userType) {
        // For example, user 42 of type guest sends "register 42 guest".
        AdTracker.track("register " + userId + " " + userType);
    }

    public static void sendSessionEvent(int type, Activity activity) {
        AdTracker.track("session " + type);
    }

    public static String getChannelName(Context context) {
        return AdTracker.getChannel();
    }
}
