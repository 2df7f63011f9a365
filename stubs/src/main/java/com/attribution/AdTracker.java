/*
 * Stand-in for the ad-attribution SDK: started for an app, it gives the channel the app declares
 * in its manifest meta-data "AD_CHANNEL" (null without one), and once started with a channel it
 * records, in order, the events it is sent.
 */
package com.attribution;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class AdTracker {
    public static final List<String> events = new ArrayList<>();
    private static String channel;

    public static String start(Context context, String appid) {
        try {
            Bundle meta = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            channel = meta == null ? null : meta.getString("AD_CHANNEL");
        } catch (PackageManager.NameNotFoundException e) {
            channel = null;
        }
        return channel;
    }

    public static String getChannel() {
        return channel;
    }

    public static void track(String event) {
        if (channel != null) {
            events.add(event);
        }
    }
}
