/*
 * Keeps a fullscreen activity's content above the soft keyboard. The activity's root layout gets a
 * global-layout listener, and the listener compares the window's visible height with the root
 * view's full height after every layout pass. When the gap is large enough to be a keyboard, the
 * layout's height is pinned to the visible part; otherwise it goes back to MATCH_PARENT. The last
 * visible height is kept, so repeated layouts with no change do no work.
 */
package com.taptap.forum;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * adjustResize does nothing in a fullscreen window, so the soft keyboard would cover the page.
 * This resizes the content's root view to the visible height while the keyboard is up.
 */
public class AndroidBug5497Workaround {
    private final View child;
    /**
     * Starts at 0, so the first layout pass always goes through the resize branch.
     */
    private int usableHeightPrevious;

    public static void assistActivity(Activity activity) {
        // android.R.id.content is the frame holding the activity's set content view, and its first
        // child is that view. Call this after setContentView; with no child, getChildAt gives null
        // and the overload below does nothing.
        FrameLayout content = activity.findViewById(android.R.id.content);
        assistActivity(content.getChildAt(0));
    }

    public static void assistActivity(View content) {
        if (content != null) {
            // The instance is never returned. Only the listener registered on the view tree refers
            // to it, and that listener keeps it alive as long as the view tree lives.
            new AndroidBug5497Workaround(content);
        }
    }

    private AndroidBug5497Workaround(View child) {
        this.child = child;
        // Global layout fires after every layout pass, and showing or hiding the keyboard causes
        // one.
        child.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                possiblyResizeChildOfContent();
            }
        });
    }

    private void possiblyResizeChildOfContent() {
        Rect r = new Rect();
        child.getWindowVisibleDisplayFrame(r);
        // The visible frame is the part of the window not covered by the keyboard or other system
        // windows.
        int usableHeightNow = r.bottom - r.top;
        if (usableHeightNow != usableHeightPrevious) {
            int usableHeightSansKeyboard = child.getRootView().getHeight();
            // Example with a root height of 2000: if 1200 is visible, the difference is 800, which
            // is over 500, so the height becomes 2000 - 800 = 1200. If 1900 is visible (only a
            // status bar), the difference of 100 falls under 500 and the height is set back to
            // MATCH_PARENT.
            int heightDifference = usableHeightSansKeyboard - usableHeightNow;
            // more than a quarter of the screen hidden: the keyboard is up
            child.getLayoutParams().height = heightDifference > usableHeightSansKeyboard / 4
                    ? usableHeightSansKeyboard - heightDifference : ViewGroup.LayoutParams.MATCH_PARENT;
            // Changing the layout params alone does not re-measure the view; requestLayout applies
            // the new height.
            child.requestLayout();
            usableHeightPrevious = usableHeightNow;
        }
    }
}
