/*
 * Resolves layout, view and drawable ids for the forum screens by name at run time through
 * Resources.getIdentifier in the app's own package. Nothing is cached, so every call repeats the
 * lookup.
 */
package com.taptap.forum;

import android.content.Context;

/**
 * Looks the forum's resources up by name in the app's package; 0 when the name is missing.
 */
public class ForumUtils {
    public static int getLayoutId(Context context, String name) {
        return context.getResources().getIdentifier(name, "layout", context.getPackageName());
    }

    public static int getViewId(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    public static int getDrawable(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }
}
