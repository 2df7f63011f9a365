/* Stand-in for the sign-in SDK's entry: the client id and the game's user. */
package com.taptap.sdk;

import android.content.Context;

public class TapTapSdk {
    private static String clientId;

    public static class LoginSdkConfig {
        public boolean openEvsaNor;
        public String channel;
        public String gameVersion;
    }

    public static void sdkInitialize(Context context, String id) {
        clientId = id;
    }

    public static void sdkInitialize(Context context, String id, LoginSdkConfig config) {
        clientId = id;
    }

    public static String getClientId() {
        return clientId;
    }

    public static void setUser(String id, String tapOpenId, LoginType type) {
    }
}
