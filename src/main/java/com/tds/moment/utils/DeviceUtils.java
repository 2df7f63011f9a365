/*
 * Checks whether a package is installed by asking the package manager for its info. Any exception,
 * such as an unknown name, yields false.
 */
package com.tds.moment.utils;

import android.content.Context;

public class DeviceUtils {
    /** Whether the package is installed. */
    public static boolean isAppExist(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
