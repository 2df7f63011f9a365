/*
 * Shows a fixed-size custom alert with a message and one or two buttons, inflated from a layout
 * whose name SpecialGameUtil supplies, with its views found by id through Res. Every overload
 * funnels into the seven-argument alert. That method dismisses an earlier alert that is still
 * showing, builds and shows the new dialog, and stores it in the static field that
 * dismissCurrentAlert closes. Each button runs the caller's listener first and then dismisses its
 * own dialog.
 */
package com.xd.sdk.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Paint;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.taptap.antiaddiction.utils.UnitUtils;
import com.xd.sdklib.helper.DimenUtil;
import com.xd.sdklib.helper.SpecialGameUtil;

/**
 * 弹出Dialog时用于显示的类
 */
public class XDAlert {
    /**
     * Holds only the most recently shown alert, so every alert call replaces the one that
     * dismissCurrentAlert acts on; each button dismisses its own alert.
     */
    private static Dialog alertDialog;


    public static void alert(final Context context, String content, String posText, String negText, final View.OnClickListener posClick, final View.OnClickListener negClick, boolean isCanCanceledOnTouchOutside) {

        // If the previous alert belongs to an Activity, it is dismissed only on API 17 or later,
        // where isDestroyed exists, and only while that activity is alive. On older versions it is
        // left showing.
        if (alertDialog != null && alertDialog.isShowing()) {
            // Dialog wraps the context it was built with in a theme wrapper, so getBaseContext
            // recovers the original context.
            Context context1 = ((ContextWrapper) alertDialog.getContext()).getBaseContext();
            if (context1 instanceof Activity) {
                if (Build.VERSION.SDK_INT >= 17) {
                    Activity activity = (Activity) context1;
                    if (!activity.isFinishing() && !activity.isDestroyed()) {
                        alertDialog.dismiss();
                    }
                }
            } else {
                alertDialog.dismiss();
            }

        }

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = dialog.getWindow();
        if (window != null) {
            // Fullscreen with a transparent background removes the default dialog frame, so only
            // the inflated layout is drawn.
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }

        // The back key closes only an alert that a touch outside may close; the others wait for a
        // button, whose listener carries the answer.
        dialog.setCancelable(false);
        /*点击Dialog外部时是否可被取消*/
        dialog.setCanceledOnTouchOutside(isCanCanceledOnTouchOutside);


        // The layout must contain views with these three ids; otherwise findViewById returns null
        // and the setText calls below throw.
        View contentView = LayoutInflater.from(context).inflate(Res.layout(SpecialGameUtil.getAlertLayout()), null);
        TextView tv_content = (TextView) contentView.findViewById(Res.id("tv_alert_content"));
        Button bt_posButton = (Button) contentView.findViewById(Res.id("bt_alert_positive"));
        Button bt_negButton = (Button) contentView.findViewById(Res.id("bt_alert_negative"));

        // A null message is turned into an empty string so measureText and setText receive a real
        // string.
        if (content == null) {
            content = "";
        }
        //控制提示文字显示的位置居中或者垂直居中
        Paint textPaint = new Paint();
        // The message's single-line width at 10sp decides alignment. Text narrower than 200dp is
        // fully centered; wider text, which will wrap, is only centered vertically.
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, context.getResources().getDisplayMetrics());
        textPaint.setTextSize(textSize);
        float contentWidth = UnitUtils.dpToPx(context,200);
        if (textPaint.measureText(content) < contentWidth) {
            tv_content.setGravity(Gravity.CENTER);
        } else {
            tv_content.setGravity(Gravity.CENTER_VERTICAL);
        }

        tv_content.setText(content);
        bt_posButton.setText(posText);
        // The dismiss uses the captured local dialog, not the static field, so an alert that
        // posClick opens stays on screen.
        bt_posButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (posClick != null) {
                    posClick.onClick(view);
                }
                dialog.dismiss();
            }
        });

        // A null negText gives a single-button alert; negClick is then never attached.
        if (negText == null) {
            bt_negButton.setVisibility(View.GONE);
        } else {
            bt_negButton.setText(negText);
            bt_negButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (negClick != null) {
                        negClick.onClick(view);
                    }
                    dialog.dismiss();
                }
            });
        }

        dialog.setContentView(contentView);
        // The dialog is recorded before show so dismissCurrentAlert and the next alert call can
        // reach it.
        alertDialog = dialog;
        alertDialog.show();

        //设置Dialog的固定大小
        WindowManager.LayoutParams layoutParams = alertDialog.getWindow().getAttributes();
        // The fixed 260 by 180 dp size is applied after show and pushed back with setAttributes,
        // overriding the layout's own size.
        int width = DimenUtil.dip2px(context,260);
        int height = DimenUtil.dip2px(context,180);
        layoutParams.width = width;
        layoutParams.height = height;
        //使设置的大小生效
        alertDialog.getWindow().setAttributes(layoutParams);

    }

    /**
     * Defaults to an alert that a touch outside does not close.
     */
    public static void alert(Context context, String content, String posText, String negText, final View.OnClickListener posClick, final View.OnClickListener negClick) {
        alert(context, content, posText, negText, posClick, negClick, false);
    }

    /**
     * Single-button form; the callback is attached to the positive button.
     */
    public static void alert(Context context, String content, String posText, View.OnClickListener clickCallback) {
        alert(context, content, posText, null, clickCallback, null);
    }

    public static void alert(Context context, String content, String posText, View.OnClickListener clickCallback, boolean isCanCanceledOnTouchOutside) {
        alert(context, content, posText, null, clickCallback, null, isCanCanceledOnTouchOutside);
    }

    /**
     * Uses "确定" as the only button label; the button just closes the alert.
     */
    public static void alert(Context context, String content) {
        alert(context, content, "确定", null, null, null);
    }

    public static void alert(Context context, String content, boolean isCanCanceledOnTouchOutside) {
        alert(context, content, "确定", null, null, null, isCanCanceledOnTouchOutside);
    }

    /**
     * 关闭目前打开的AlertDialog
     */
    public static void dismissCurrentAlert() {
        // Only the most recently shown alert is closed, and the field keeps its reference after
        // dismissal.
        if (alertDialog != null) {
            if (alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
        }
    }

}
