/*
 * Builds a dialog with a style looked up by name and a 24 dp animated GIF centred in a frame
 * layout. Back presses and outside touches are both disabled, so only code can dismiss it.
 */
package com.tds.moment.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.tds.moment.Utils;

/**
 * A spinner that cannot be cancelled, over the whole screen.
 */
public class LoadingDialog extends Dialog {
    public LoadingDialog(Context context) {
        super(context, Utils.getStyle(context, "dialog"));
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        TTMGifView loading = new TTMGifView(context);
        loading.setMovieResource(Utils.getDrawable(context, "ttos_moment_loading"));
        FrameLayout layout = new FrameLayout(context);
        int size = Utils.dip2px(context, 24);
        layout.addView(loading, new FrameLayout.LayoutParams(size, size, Gravity.CENTER));
        setContentView(layout);
    }
}
