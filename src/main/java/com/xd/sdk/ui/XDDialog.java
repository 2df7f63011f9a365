/*
 * A base dialog that asks for no title, sets a layout found by name through Res, and makes its
 * window full-screen, transparent and as large as the parent. Touches outside do not cancel it.
 * findViewById(String) resolves an id name through Res.
 */
package com.xd.sdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * The SDK's dialogs: full screen, no title, a transparent window over which each layout draws its
 * own card. The base content holds the "header" and "logo" views; views are found by name.
 */
public class XDDialog extends Dialog {
    public XDDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before setContentView below, because features cannot be requested once
        // content exists.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(Res.layout(getContext(), "xd_dialog"));
        Window window = getWindow();
        if (window != null) {
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // A transparent background removes the default dialog frame, so only the layout's own
            // card shows.
            window.setBackgroundDrawable(new ColorDrawable(0x00000000));
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        setCanceledOnTouchOutside(false);
    }

    public View findViewById(String idName) {
        return findViewById(Res.id(getContext(), idName));
    }
}
