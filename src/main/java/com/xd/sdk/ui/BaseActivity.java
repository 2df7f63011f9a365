/*
 * A base activity that asks for a window without a title bar. The request comes before
 * super.onCreate because window features cannot be requested once content has been added.
 */
package com.xd.sdk.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

/**
 * The SDK's screens: no title bar.
 */
public class BaseActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
    }
}
