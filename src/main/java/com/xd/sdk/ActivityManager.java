/*
 * Keeps a synchronized list of activities in the order they were added, and prunes finished or
 * destroyed ones each time a new one is added. Lookups walk from the newest end and skip dead
 * entries, so stale entries may linger until the next add but are never returned. When no entry is
 * alive, currentActivity falls back to XDPlatform's activity.
 */
package com.xd.sdk;

import android.app.Activity;

import com.xd.xdsdk.XDPlatform;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's own activities, newest last. With none alive, the current activity is the game's.
 */
public class ActivityManager {
    private static final ActivityManager INSTANCE = new ActivityManager();
    private final List<Activity> stack = new ArrayList<>();

    public static ActivityManager getInstance() {
        return INSTANCE;
    }

    private static boolean alive(Activity activity) {
        return !activity.isFinishing() && !activity.isDestroyed();
    }

    public synchronized void addActivity(Activity activity) {
        // Walks backwards so that removing index i does not shift the entries still to be visited.
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (!alive(stack.get(i))) {
                stack.remove(i);
            }
        }
        // There is no duplicate check, so adding the same activity twice leaves two entries.
        stack.add(activity);
    }

    public synchronized Activity currentActivity() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (alive(stack.get(i))) {
                return stack.get(i);
            }
        }
        return XDPlatform.getActivity();
    }

    public synchronized boolean isActivityInStack(Activity activity) {
        // A plain membership test: an entry that is finishing but not yet pruned still counts.
        return stack.contains(activity);
    }

    /** The newest live activity of that class, or null. */
    public synchronized Activity fetchActivity(Class<?> cls) {
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (stack.get(i).getClass() == cls && alive(stack.get(i))) {
                return stack.get(i);
            }
        }
        return null;
    }

    /** Removes every activity of that class and finishes those still open. */
    public synchronized void finishActivity(Class<?> cls) {
        for (int i = stack.size() - 1; i >= 0; i--) {
            final Activity activity = stack.get(i);
            if (activity.getClass() == cls) {
                // Removed even when already finishing, so this also drops dead entries of that
                // class.
                stack.remove(i);
                if (!activity.isFinishing()) {
                    // finish is posted to the activity's UI thread because this may run on any
                    // thread. The list changes at once, before finish actually runs.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.finish();
                        }
                    });
                }
            }
        }
    }
}
