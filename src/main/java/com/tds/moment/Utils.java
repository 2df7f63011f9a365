/*
 * Stateless helpers for the moment screens. They resolve resource ids by name in the app's
 * package, convert dp to pixels and sort the active network into a small code. They also convert
 * text to and from UTF-8 Base64 without line breaks and build random lowercase alphanumeric
 * strings. Errors come back as 0, -1 or "", never as exceptions.
 */
package com.tds.moment;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;

import java.util.Random;

/**
 * Resource look-ups by name in the app's package (0 when missing), sizes, the network state and
 * the text codings the moment screens use.
 */
public final class Utils {
    /**
     * One shared generator serves every randomStr call.
     */
    private static final Random RANDOM = new Random();

    private static int identifier(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getLayoutId(Context context, String name) {
        return identifier(context, name, "layout");
    }

    public static int getViewId(Context context, String name) {
        return identifier(context, name, "id");
    }

    public static int getDrawable(Context context, String name) {
        return identifier(context, name, "drawable");
    }

    public static int getString(Context context, String name) {
        return identifier(context, name, "string");
    }

    public static int getStyle(Context context, String name) {
        return identifier(context, name, "style");
    }

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 2.75 is 27.5,
        // plus 0.5 is 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * 0 offline, 1 Wi-Fi, 2 mobile, 3 another connected network, -1 when it cannot be read.
     */
    public static int getNetworkState(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Without ACCESS_NETWORK_STATE this throws a SecurityException, which ends in -1.
            NetworkInfo info = cm.getActiveNetworkInfo();
            // A null value means there is no default network.
            if (info == null || !info.isConnected()) {
                return 0;
            }
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                return 1;
            }
            // Any other connected type, such as Ethernet or a VPN, reports 3.
            return info.getType() == ConnectivityManager.TYPE_MOBILE ? 2 : 3;
        } catch (Exception e) {
            return -1;
        }
    }

    public static String encodeToBase64(String s) {
        if (s == null) {
            return "";
        }
        try {
            // NO_WRAP keeps the output on one line; "hi" encodes as "aGk=".
            return Base64.encodeToString(s.getBytes("UTF-8"), Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }

    /** The decoded text, or "" when s is not Base64. */
    public static String decodeFromBase64(String s) {
        try {
            // Malformed input throws IllegalArgumentException, which ends in "".
            return new String(Base64.decode(s, Base64.NO_WRAP), "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /** length random characters of [a-z0-9]. */
    public static String randomStr(int length) {
        // 36 characters, each chosen with equal chance.
        String chars = "abcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder builder = new StringBuilder();
        // A length of zero or less gives "".
        for (int i = 0; i < length; i++) {
            builder.append(chars.charAt(RANDOM.nextInt(chars.length())));
        }
        return builder.toString();
    }
}
