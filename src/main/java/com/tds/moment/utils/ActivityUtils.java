/*
 * Reports whether an activity can still host UI: it must be non-null and not finishing, and on API
 * 17 and later, where isDestroyed exists, not destroyed.
 */
package com.tds.moment.utils;

import android.app.Activity;
import android.os.Build;

public class ActivityUtils {
    public static boolean isActivityAlive(Activity activity) {
        return activity != null && !activity.isFinishing()
                && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !activity.isDestroyed());
    }
}
