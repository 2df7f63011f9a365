package com.xd.sdklib.helper.api;

import com.xd.xdsdk.XDSDK;

/**
 * The platform's calls that other SDK modules reach through IscServiceManager.
 */
public class IscXDSDKService {
    public static String getAccessToken() {
        return XDSDK.getAccessToken();
    }

    public static boolean isLoggedIn() {
        return XDSDK.isLoggedIn();
    }
}
