/*
 * Shows a full-screen dialog that tells the user the network is unavailable, with its whole view
 * tree built in code. The constructor stores a notch flag and a callback. onCreate builds the
 * content through initView, and onStart makes the window full-screen and, on Android P and later,
 * lets it extend into display cutouts. The close button reports onClose and dismisses. Tapping the
 * tip text runs a delayed network check that either reports onRefresh and dismisses, or brings the
 * error content back after a pause.
 */
package com.tds.moment.view;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tds.moment.Utils;

public class NetworkErrorDialog extends Dialog {

    /**
     * Only used in portrait, where it adds a top margin to the close button; landscape ignores it.
     */
    private boolean isNotch = false;

    public NetworkErrorDialog(@NonNull Context context, boolean isNotch, RefreshCallback refreshCallback) {
        // The dialog theme is looked up by name through Utils.getStyle.
        super(context, Utils.getStyle(context,"dialog"));
        this.refreshCallback = refreshCallback;
        this.isNotch = isNotch;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView reads isNotch and refreshCallback, which the constructor has already set by the
        // time onCreate runs.
        View contentView = initView();
        setContentView(contentView);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Window window = getWindow();
        // Without a window there is nothing to style, so every setting below is skipped.
        if (window == null) return;
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // MATCH_PARENT for both width and height, so the dialog covers the whole screen.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // In landscape, initView also sets this background on the root layout.
        window.setBackgroundDrawableResource(Utils.getDrawable(getContext(),"error_background"));
        // layoutInDisplayCutoutMode exists only from API 28, hence the version guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(lp);
            // Lets content lay out behind the status bar area while keeping insets stable.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }

    /**
     * Builds a RelativeLayout root holding a close button at the top right, a centred column with
     * the error image and tip text, and a hidden spinner at the same centre point.
     */
    private View initView() {
        RelativeLayout layout = new RelativeLayout(getContext());
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layout.setLayoutParams(layoutParams);
        // Only landscape gives the root its own background; portrait relies on the window
        // background set in onStart.
        if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            layout.setBackgroundResource(Utils.getDrawable(getContext(),"error_background"));
        }
        ImageView close = new ImageView(getContext());
        close.setBackgroundResource(Utils.getDrawable(getContext(),"ttos_moment_close"));
        // dip2px converts density-independent units to pixels, so the button is a 60 dp square on
        // any screen.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Utils.dip2px(getContext(), 60), Utils.dip2px(getContext(), 60));
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // Landscape gets a 30 dp right margin. Portrait with a notch gets a 30 dp top margin
        // instead. Portrait without a notch gets no margin.
        if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            params.setMargins(0, 0, Utils.dip2px(getContext(), 30), 0);
        } else if (isNotch) {
            params.setMargins(0, Utils.dip2px(getContext(), 30), 0, 0);
        }
        close.setLayoutParams(params);
        layout.addView(close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null callback is allowed; the dialog still closes.
                if (refreshCallback != null) refreshCallback.onClose();
                dismiss();
            }
        });
        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        // A fixed 210 by 150 dp box, centred in the root.
        RelativeLayout.LayoutParams linearLayoutParams = new RelativeLayout.LayoutParams(Utils.dip2px(getContext(), 210), Utils.dip2px(getContext(), 150));
        linearLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        linearLayout.setLayoutParams(linearLayoutParams);

        ImageView errorImageView = new ImageView(getContext());
        errorImageView.setLayoutParams(new LinearLayout.LayoutParams(Utils.dip2px(getContext(), 140), Utils.dip2px(getContext(), 120)));
        errorImageView.setImageResource(Utils.getDrawable(getContext(),"network_error"));
        linearLayout.addView(errorImageView);

        TextView textView = new TextView(getContext());

        textView.setTextSize(16);
        textView.setText(Utils.getString(getContext(),"network_error_tip"));
        textView.setTextColor(Color.WHITE);
        Drawable drawable = getContext().getResources().getDrawable(Utils.getDrawable(getContext(),"ic_refresh"));
        textView.setCompoundDrawablePadding(Utils.dip2px(getContext(), 5));
        // The relative setter puts the refresh icon at the end side of the text, which is the
        // right side in left-to-right layouts.
        textView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, drawable, null);
        textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Copies the WRAP_CONTENT size into margin-capable params so that a 5 dp gap can be set
        // between the image and the text.
        ViewGroup.MarginLayoutParams mlp = new ViewGroup.MarginLayoutParams(textView.getLayoutParams());
        mlp.topMargin = Utils.dip2px(getContext(), 5);
        textView.setLayoutParams(mlp);

        linearLayout.addView(textView);

        // The spinner is a sibling of the column rather than a child, so hiding the column leaves
        // the spinner showing in the same centre spot.
        TTMGifView loading = new TTMGifView(getContext());
        RelativeLayout.LayoutParams loadingParams = new RelativeLayout.LayoutParams(Utils.dip2px(getContext(), 24), Utils.dip2px(getContext(), 24));
        loadingParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        loading.setMovieResource(Utils.getDrawable(getContext(),"ttos_moment_loading"));
        loading.setLayoutParams(loadingParams);
        // Its visibility also acts as the busy flag that the tap handler checks.
        loading.setVisibility(View.INVISIBLE);
        layout.addView(loading);
        // Both views are centred. The column is added last, so it is drawn above the spinner.
        layout.addView(linearLayout);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Waits 500 ms after the tap, then swaps the content for the spinner and checks
                // the network once. If connected, onRefresh runs and the dialog closes. Otherwise
                // the content comes back 5 s later. A tap whose check finds the spinner already up
                // does nothing, so taps close together make one check.
                textView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (loading.getVisibility() == View.VISIBLE) return;
                        linearLayout.setVisibility(View.INVISIBLE);
                        loading.setVisibility(View.VISIBLE);
                        // A state above zero counts as connected; zero or a negative value counts
                        // as offline.
                        if (Utils.getNetworkState(getContext()) > 0) {
                            if (refreshCallback != null) refreshCallback.onRefresh();
                            dismiss();
                        } else {
                            // Still offline: show the error content again after a while
                            textView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Hiding the spinner clears the busy flag, so a later tap can
                                    // run a new check.
                                    linearLayout.setVisibility(View.VISIBLE);
                                    loading.setVisibility(View.INVISIBLE);
                                }
                            }, 5000);
                        }
                    }
                }, 500);
            }
        });
        return layout;
    }

    /**
     * Set only in the constructor and may be null, so every use checks it first.
     */
    private RefreshCallback refreshCallback;

    /**
     * onRefresh fires after a tap finds the network connected; onClose fires when the close button
     * is pressed. Each is called just before the dialog dismisses.
     */
    public interface RefreshCallback {
        void onRefresh();

        void onClose();
    }
}
