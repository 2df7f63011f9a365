/*
 * Stores the player's name, level and server in static fields, and logs each change and every
 * resume or stop at debug level under the EvsaNor tag. Nothing else is done with these values
 * here.
 */
package com.xd.sdklib.helper;

import android.app.Activity;
import android.util.Log;

/**
 * The game analytics the sign-in SDK starts (LoginSdkConfig.openEvsaNor): the player's name,
 * level, server and sessions, kept and logged.
 */
public class EvsaNorUtil {
    private static final String TAG = "EvsaNor";
    /**
     * Package-private, so other classes in this package can read the latest values. Each setter
     * overwrites them without any checks.
     */
    static String name;
    static int level;
    static String server;

    public static void setName(String name) {
        EvsaNorUtil.name = name;
        Log.d(TAG, "name " + name);
    }

    public static void setLevel(int level) {
        EvsaNorUtil.level = level;
        Log.d(TAG, "level " + level);
    }

    public static void setServer(String server) {
        EvsaNorUtil.server = server;
        Log.d(TAG, "server " + server);
    }

    public static void onResume(Activity activity) {
        Log.d(TAG, "resume " + activity);
    }

    public static void onStop(Activity activity) {
        Log.d(TAG, "stop " + activity);
    }
}
