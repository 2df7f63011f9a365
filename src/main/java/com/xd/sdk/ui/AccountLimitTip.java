/*
 * Shows an alert on XDPlatform's activity, always from the UI thread, with buttons that depend on
 * the code. Each button reports a result code to the listener, exits the process, or opens the
 * real-name dialog. From that dialog, back calls showAccountLimitTip again with the same
 * arguments, so the same tip reappears.
 */
package com.xd.sdk.ui;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.xd.sdk.privacy.GameAuthDialog;
import com.xd.xdsdk.Constants;
import com.xd.xdsdk.OnResultListener;
import com.xd.xdsdk.XDPlatform;

/**
 * The anti-addiction tips. At login a player who may play goes on with "进入游戏" (login success,
 * code 2), one who may not leaves it (code 5); in play the quit tips end the game. A player who is
 * not real-named can go to the real-name form, whose back arrow returns to the tip.
 */
public class AccountLimitTip {
    public static void showAccountLimitTip(final int code, final String title, final String content,
                                           final OnResultListener lis, final int strategyMain) {
        final Activity activity = XDPlatform.getActivity();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A title, when present, goes on its own line above the content. For example,
                // title A with content B gives "A\nB".
                String text = TextUtils.isEmpty(title) ? content : title + "\n" + content;
                // Codes 0 to 2 add a second button that opens the real-name form. Code 0 passes
                // strict 2 and the others pass 1, and only code 2 hides that form's close button.
                switch (code) {
                    case 0:
                        XDAlert.alert(activity, text, "进入游戏", "去认证", result(lis, Constants.XD_ACTION_RET_LOGIN_SUCCESS, ""), realName(code, title, content, lis, strategyMain, 2, true));
                        break;
                    case 1:
                        XDAlert.alert(activity, text, "退出", "去认证", result(lis, Constants.XD_ACTION_RET_LOGIN_CANCEL, "REALNAME_CANCEL"), realName(code, title, content, lis, strategyMain, 1, true));
                        break;
                    case 2:
                        XDAlert.alert(activity, text, "退出游戏", "去认证", exit(), realName(code, title, content, lis, strategyMain, 1, false));
                        break;
                    case 4:
                        XDAlert.alert(activity, text, "确定", result(lis, Constants.XD_ACTION_RET_LOGIN_CANCEL, ""));
                        break;
                    case 5:
                        XDAlert.alert(activity, text, "退出游戏", exit());
                        break;
                    case 7:
                        XDAlert.alert(activity, text, "进入游戏", result(lis, Constants.XD_ACTION_RET_LOGIN_SUCCESS, ""));
                        break;
                    // Any code not listed above, such as 3 or 6, shows the text alone.
                    default:
                        XDAlert.alert(activity, text);
                        break;
                }
            }
        });
    }

    /**
     * Wraps the listener so the result is reported only when the button is clicked.
     */
    private static View.OnClickListener result(final OnResultListener lis, final int resultCode, final String msg) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lis.onResult(resultCode, msg);
            }
        };
    }

    private static View.OnClickListener exit() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.exit(0);
            }
        };
    }

    /**
     * Captures every argument so that onBack can rebuild exactly the same tip.
     */
    private static View.OnClickListener realName(final int code, final String title, final String content, final OnResultListener lis,
                                                 final int strategyMain, final int strict, final boolean showClose) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GameAuthDialog.openGameAuthDialog(lis, strict, new GameAuthDialog.BackPressListener() {
                    @Override
                    public void onBack() {
                        showAccountLimitTip(code, title, content, lis, strategyMain);
                    }
                }, showClose);
            }
        };
    }
}
