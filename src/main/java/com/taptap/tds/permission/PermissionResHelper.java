/*
 * Resolves style, layout and view ids for the permission dialog by name at run time, through
 * Resources.getIdentifier in the app's package. Each call does the lookup again.
 */
package com.taptap.tds.permission;

import android.content.Context;

/**
 * Looks the permission dialog's resources up by name in the app's package; 0 when missing.
 */
public class PermissionResHelper {
    /**
     * Styles are resolved the same way as layouts and views.
     */
    public static int getStyle(Context context, String name) {
        return context.getResources().getIdentifier(name, "style", context.getPackageName());
    }

    public static int getLayoutId(Context context, String name) {
        return context.getResources().getIdentifier(name, "layout", context.getPackageName());
    }

    public static int getViewId(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }
}
