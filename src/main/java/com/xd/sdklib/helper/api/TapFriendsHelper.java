/*
 * Forwards friend-presence and lifecycle calls to an optional friends module that may not be on
 * the classpath. Each call loads the module class by name and invokes a static method by
 * reflection, so when the module is missing the call only logs and does nothing. Both setRole
 * variants first ask IscServiceManager whether the ISC service exposes the matching method, and
 * use the reflective call only when it does not. Both routes pass XDCore's access token as the
 * first argument. Errors are logged and never rethrown to the caller.
 */
package com.xd.sdklib.helper.api;

import android.app.Activity;
import android.util.Log;

import com.tds.common.isc.IscException;
import com.tds.common.isc.IscServiceManager;
import com.xd.xdsdk.XDCore;

import java.lang.reflect.Method;

/**
 * Package: com.xd.sdklib.helper.api
 */
public class TapFriendsHelper {

    /**
     * Returns null when the class cannot be loaded, and every caller checks for that before
     * reflecting on it.
     */
    private static Class getTapFriendsClass() {
        try {
            return Class.forName("com.taptap.ttos.TapFriends");
        } catch (Exception e) {
            Log.e("TapFriends", " NOT HAVE FRIENDS MODEL");
            return null;
        }
    }

    /**
     * Invokes the static init(Activity, String, String) with a null receiver; a missing module or
     * method only logs.
     */
    public static void init(Activity activity, String clientId, String clientKey) {
        try {
            Class cls = getTapFriendsClass();
            if (cls != null) {
                Method method = cls.getMethod("init", Activity.class, String.class, String.class);
                method.invoke(null, activity, clientId, clientKey);
            }
        } catch (Exception e) {
            Log.e("TapFriends", " tapFriends init fail ");
        }
    }

    /**
     * The ISC route uses onlineWithProfile, while the reflective route uses the five-String
     * overload of online, with profile as the last argument.
     */
    public static void setRole(final String servername, final String serverId, final String roleName, final String profile) {
        if (IscServiceManager.hasMethod("IscTapFriendsService", "onlineWithProfile")) {
            try {
                Log.d("TapFriends", " IscTapFriendsService set role process");
                IscServiceManager.service("IscTapFriendsService").method("onlineWithProfile").call(XDCore.getAccessToken(), servername, serverId, roleName, profile);
            } catch (IscException e) {
                Log.e("TapFriends", "IscTapFriendsService set role error = " + e.getMessage());
            }
        } else {
            try {
                Class cls = getTapFriendsClass();
                if (cls != null) {
                    Method method = cls.getMethod("online", String.class, String.class, String.class, String.class, String.class);
                    method.invoke(null, XDCore.getAccessToken(), servername,serverId, roleName, profile);
                }
            } catch (Exception e) {
                Log.e("TapFriends", " tapFriends setRole error = " + e.getMessage());
            }
        }
    }

    /**
     * Same routing as the profile variant, but the ISC route is online and the reflective route is
     * the four-String online overload.
     */
    public static void setRole(final String servername, final String serverId, final String roleName) {
        if (IscServiceManager.hasMethod("IscTapFriendsService", "online")) {
            try {
                Log.d("TapFriends", " IscTapFriendsService set role process");
                IscServiceManager.service("IscTapFriendsService").method("online").call(XDCore.getAccessToken(), servername, serverId, roleName);
            } catch (IscException e) {
                Log.e("TapFriends", "IscTapFriendsService set role error = " + e.getMessage());
            }
        } else {
            try {
                Class cls = getTapFriendsClass();
                if (cls != null) {
                    Method method = cls.getMethod("online", String.class, String.class, String.class, String.class);
                    method.invoke(null, XDCore.getAccessToken(), servername,serverId, roleName);
                }
            } catch (Exception e) {
                Log.e("TapFriends", "  tapFriends setRole e=" + e.getMessage());
            }
        }
    }

    /**
     * Has no ISC route and always goes through reflection to the static offline().
     */
    public static void clearRole() {
        try {
            Class cls = getTapFriendsClass();
            if (cls != null) {
                Method method = cls.getMethod("offline");
                method.invoke(null);
            }
        } catch (Exception e) {
            Log.e("TapFriends", "  tapFriends clearRole error = " + e.getMessage());
        }
    }

    /**
     * Forwards the host's resume event to the module; a no-op when the module is absent.
     */
    public static void onResume() {
        try {
            Class cls = getTapFriendsClass();
            if (cls != null) {
                Method method = cls.getMethod("onResume");
                method.invoke(null);
            }
        } catch (Exception e) {
            Log.e("TapFriends", "  tapFriends onResume");
        }
    }

    /**
     * Forwards the host's stop event the same way; a no-op when the module is absent.
     */
    public static void onStop() {
        try {
            Class cls = getTapFriendsClass();
            if (cls != null) {
                Method method = cls.getMethod("onStop");
                method.invoke(null);
            }
        } catch (Exception e) {
            Log.e("TapFriends", "  tapFriends onStop");
        }
    }
}
