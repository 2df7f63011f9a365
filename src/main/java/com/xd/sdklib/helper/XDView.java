/*
 * Builds each SDK screen in code as a vertical LinearLayout of texts, inputs and buttons and sets
 * it as the content of the container activity, replacing the previous screen. Button clicks call
 * XDPlatform, XDCore or XDLoginService, whose results arrive later through the global listener.
 * Static helpers show alerts on the UI thread and close the screen. Instance screens need a live
 * container, set by the constructor or setContainerActivity and dropped by dismiss.
 */
package com.xd.sdklib.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.xd.sdk.ActivityManager;
import com.xd.sdk.ui.XDAlert;
import com.xd.sdklib.helper.api.TapTapAPIHelper;
import com.xd.xdsdk.Constants;
import com.xd.xdsdk.XDCore;
import com.xd.xdsdk.XDPlatform;

import java.util.Arrays;
import java.util.List;

/**
 * The SDK's screens inside XDViewActivity: login, user centre, guest binding, the account's second
 * factor and the TapTap sign-in. They are built in code, one button per choice.
 */
public class XDView {
    /**
     * XDWebView.signIn adds the client_id, response_type and scope pairs to this endpoint.
     */
    static final String APPLE_WEB_URL = "https://appleid.apple.com/auth/authorize";
    /**
     * Every view is built with this activity and every screen replaces its content, so screens
     * must not be built after dismiss has set it to null.
     */
    private Activity container;

    /** landscape: the window's shape, which getXDWindowSize gives. */
    public XDView(Activity activity, boolean landscape) {
        this.container = activity;
    }

    public void setContainerActivity(Activity activity) {
        container = activity;
    }

    /** The SDK window's size in dp, within the screen. */
    public static DisplayMetrics getXDWindowSize() {
        DisplayMetrics screen = XDPlatform.getActivity().getResources().getDisplayMetrics();
        DisplayMetrics size = new DisplayMetrics();
        // Values are in dp, although they sit in the pixel fields. Example: a portrait screen 1080
        // px wide at density 3 is 360 dp, so the width is min(320, 360) = 320; landscape caps at
        // 360 by 300, portrait at 320 by 400.
        size.widthPixels = Math.min(XDPlatform.getLandscape() ? 360 : 320, (int) (screen.widthPixels / screen.density));
        size.heightPixels = Math.min(XDPlatform.getLandscape() ? 300 : 400, (int) (screen.heightPixels / screen.density));
        return size;
    }

    /** Closes the SDK's screens. */
    public static void close() {
        // Finishes whatever XDViewActivity ActivityManager holds; nothing happens to the listener.
        ActivityManager.getInstance().finishActivity(XDViewActivity.class);
    }

    public static void alert(final Context ctx, final String message) {
        onUiThread(ctx, new Runnable() {
            @Override
            public void run() {
                XDAlert.alert(ctx, message);
            }
        });
    }

    /** The title is not shown: the alert has none. */
    public static void alert(final Context ctx, final String message, String title, final View.OnClickListener positive,
                             final View.OnClickListener negative, final String positiveText, final String negativeText) {
        onUiThread(ctx, new Runnable() {
            @Override
            public void run() {
                XDAlert.alert(ctx, message, positiveText, negativeText, positive, negative);
            }
        });
    }

    public static void alert(String message, String title, View.OnClickListener positive, View.OnClickListener negative,
                             String positiveText, String negativeText) {
        // Shown in the activity ActivityManager reports as current.
        alert(ActivityManager.getInstance().currentActivity(), message, title, positive, negative, positiveText, negativeText);
    }

    /** A sign-in's refusal: told in the SDK screen when one is up, else to the game as a failed login. */
    public static void refused(Activity activity, String message) {
        if (XDLoginService.viewShowing()) {
            alert(activity, message);
        } else {
            // Uses the platform's global listener, since no caller listener is passed in.
            XDPlatform.getLis().onResult(Constants.XD_ACTION_RET_LOGIN_FAIL, message);
        }
    }

    private static void onUiThread(Context ctx, Runnable show) {
        // An Activity context gets the alert on its UI thread; any other context runs it on the
        // calling thread.
        if (ctx instanceof Activity) {
            ((Activity) ctx).runOnUiThread(show);
        } else {
            show.run();
        }
    }

    public void dismiss() {
        // Only drops the reference; the activity itself is not finished here.
        container = null;
    }

    // ------------------------------------------------------------- screens

    public void showLogin() {
        final XDPlatform platform = XDPlatform.getInstance();
        LinearLayout root = page("登录");
        // This default order applies when the app configured no entries; each entry still shows
        // only if enabled.
        String[] order = platform.getLoginEntriesArray() != null ? platform.getLoginEntriesArray()
                : new String[]{"TAPTAP_LOGIN", "WX_LOGIN", "QQ_LOGIN", "APPLE_LOGIN", "GUEST_LOGIN"};
        for (String entry : order) {
            // With the guest hidden, "GUEST_LOGIN" falls through to signInButton, which matches no
            // branch, so no button is added.
            if (entry.equals("GUEST_LOGIN") && !platform.isHideGuester()) {
                button(root, "游客登录", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The progress bar shows before the guest request; the login outcome hides
                        // it.
                        XDPlatform.showProgressBar(container);
                        platform.loginWithGuester();
                    }
                });
            } else {
                signInButton(root, entry, false);
            }
        }
        if (!platform.isHideVC()) {
            button(root, "心动账号登录", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showAccountLogin();
                }
            });
        }
        closeButton(root);
        show(root);
    }

    /** The button of a third-party sign-in (TAPTAP_LOGIN, WX_LOGIN, QQ_LOGIN to log in or to bind, APPLE_LOGIN to log in), when it is enabled. */
    private void signInButton(LinearLayout root, String entry, boolean bind) {
        final XDPlatform platform = XDPlatform.getInstance();
        // Unknown or disabled entries add no button, so the app's entry list can hold anything.
        if (entry.equals("TAPTAP_LOGIN") && platform.isUseTapTap()) {
            button(root, bind ? "绑定TapTap" : "TapTap登录", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTapTapLogin(container);
                }
            });
        } else if (entry.equals("WX_LOGIN") && !platform.isHideWX()) {
            button(root, bind ? "绑定微信" : "微信登录", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    platform.loginWithWX(container);
                }
            });
        } else if (entry.equals("QQ_LOGIN") && !platform.isHideQQ()) {
            button(root, bind ? "绑定QQ" : "QQ登录", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    platform.loginWithQQ();
                }
            });
        } else if (entry.equals("APPLE_LOGIN") && !platform.isHideApple() && !TextUtils.isEmpty(XDCore.getAppleClientId())) {
            // Apple needs a non-empty client id and has no bind label; the bind screen never
            // passes this entry.
            button(root, "Apple登录", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The web answer's query parameters go to appleLogin; a missing one is null
                    // from getQueryParameter.
                    XDWebView.signIn(container, APPLE_WEB_URL, new XDWebView.SignIn() {
                        @Override
                        public void onSignIn(Uri answer) {
                            XDCore.getInstance().appleLogin(answer.getQueryParameter("id_token"), answer.getQueryParameter("code"),
                                    answer.getQueryParameter("name"), answer.getQueryParameter("email"));
                        }
                    }, "client_id", XDCore.getAppleClientId(), "response_type", "code id_token", "scope", "name email");
                }
            });
        }
    }

    private void showAccountLogin() {
        LinearLayout root = page("心动账号登录");
        final EditText username = input(root, "账号", InputType.TYPE_CLASS_TEXT);
        final EditText password = input(root, "密码", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        button(root, "登录", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field shows an alert and sends no request.
                if (username.length() == 0 || password.length() == 0) {
                    alert(container, "请输入账号和密码");
                    return;
                }
                XDPlatform.showProgressBar(container);
                // Uses the global listener and app id, so the result reaches the game the same way
                // as the other sign-ins.
                new XDLoginService().loginByAccount(XDPlatform.getLis(), XDPlatform.getAppid(),
                        username.getText().toString(), password.getText().toString());
            }
        });
        closeButton(root);
        show(root);
    }

    public void showTwoAuth(final String uuid, String phoneNumber, final String username, final String password) {
        // The phone number from the server is shown in the page title.
        LinearLayout root = page("验证手机 " + phoneNumber);
        final EditText code = input(root, "请输入验证码", InputType.TYPE_CLASS_NUMBER);
        button(root, "获取验证码", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap sends a new code request for the same uid.
                new XDLoginService().sendTwoAuthCode(uuid);
            }
        });
        button(root, "提交", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XDPlatform.showProgressBar(container);
                new XDLoginService().loginByTwoAuth(XDPlatform.getLis(), XDPlatform.getAppid(), uuid,
                        code.getText().toString(), username, password);
            }
        });
        closeButton(root);
        show(root);
    }

    public void showUserCenter() {
        XDUser user = XDUser.getUser();
        LinearLayout root = page("用户中心");
        // Both name and account type are read from the current user, which must exist when this
        // screen opens.
        text(root, XDUser.getUserName() + "（" + accountType(user.getSite()) + "）");
        if (user.isGuester()) {
            button(root, "升级账号", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showBind(true);
                }
            });
        }
        // The real-name button is offered only while the state is 0.
        if (user.getAuthoriz_state() == 0) {
            button(root, "实名认证", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    XDCore.openRealName();
                }
            });
        }
        // link adds a button only when its URL is non-empty, so unconfigured entries are left out.
        link(root, "客服", XDCore.getKfLink());
        link(root, XDCore.ucentWeb_text, XDCore.ucentWeb_src);
        link(root, XDCore.ucentBbs_text, XDCore.ucentBbs_src);
        button(root, "退出登录", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XDCore.logout();
            }
        });
        closeButton(root);
        show(root);
    }

    /** The sign-ins a guest can bind; with showBind an introduction comes first. */
    public void showBind(boolean showBind) {
        // Set as soon as the screen opens, so sign-ins started from it take the bind path in
        // XDLoginService.signIn; in the shown code only bound clears it.
        XDPlatform.isBinding = true;
        LinearLayout root = page("绑定账号");
        if (showBind) {
            text(root, "游客账号请尽快升级，以免游戏记录丢失。");
            button(root, "去绑定", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rebuilds the same screen with the sign-in buttons in place of the
                    // introduction.
                    showBind(false);
                }
            });
        } else {
            // A fixed list: guests can bind TapTap, WeChat or QQ, never Apple or a guest login.
            for (String entry : new String[]{"TAPTAP_LOGIN", "WX_LOGIN", "QQ_LOGIN"}) {
                signInButton(root, entry, true);
            }
        }
        closeButton(root);
        show(root);
    }

    public void showTapTapLogin(Activity activity) {
        // The callback is registered before the login starts so that the TapTap answer has
        // somewhere to go.
        TapTapAPIHelper.INSTANCE.getLoginManager().registerCallback(
                TapTapAPIHelper.INSTANCE.getCallbackManager(), TapTapAPIHelper.INSTANCE.getCallback());
        XDPlatform.showProgressBar(ActivityManager.getInstance().currentActivity(), "等待应用授权", false, false);
        XDPlatform.isIn3rdActivity = true;
        // new Handler() binds to the calling thread's looper, so this must run on a looper thread
        // such as the UI thread; the login starts 500 ms later in the then-current activity.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                TapTapAPIHelper.INSTANCE.getLoginManager().logInWithReadPermissions(
                        ActivityManager.getInstance().currentActivity(), "public_profile");
            }
        }, 500);
    }

    // ------------------------------------------------------------- building blocks

    private static String accountType(String site) {
        // site codes map by position to names; both "1" and "0" give the same name.
        List<String> sites = Arrays.asList("9", "8", "3", "10", "1", "0");
        String[] names = {"TapTap", "微信", "QQ", "Apple", "心动", "心动"};
        // Example: site "8" has index 1, giving "微信"; an unlisted or null site gives "游客".
        return sites.contains(site) ? names[sites.indexOf(site)] : "游客";
    }

    private LinearLayout page(String title) {
        LinearLayout root = new LinearLayout(container);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        // Padding is in raw pixels, not dp.
        root.setPadding(24, 24, 24, 24);
        root.setBackgroundColor(0xFFFFFFFF);
        // The title is always the page's first child.
        text(root, title).setTextSize(18);
        return root;
    }

    private TextView text(LinearLayout root, String text) {
        TextView view = new TextView(container);
        view.setText(text);
        view.setTextColor(0xFF222222);
        view.setGravity(Gravity.CENTER);
        root.addView(view);
        return view;
    }

    private EditText input(LinearLayout root, String hint, int type) {
        EditText input = new EditText(container);
        input.setHint(hint);
        input.setInputType(type);
        root.addView(input, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return input;
    }

    private void button(LinearLayout root, String text, View.OnClickListener click) {
        Button button = new Button(container);
        button.setText(text);
        button.setOnClickListener(click);
        root.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private void link(LinearLayout root, String text, final String url) {
        if (!TextUtils.isEmpty(url)) {
            button(root, text, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // XDWebView reads the page to open from the "url" extra.
                    container.startActivity(new Intent(container, XDWebView.class).putExtra("url", url));
                }
            });
        }
    }

    private void closeButton(LinearLayout root) {
        button(root, "关闭", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing the container closes the SDK screen without calling any listener.
                container.finish();
            }
        });
    }

    private void show(View root) {
        // Each page sits in a ScrollView so that long pages fit the window.
        ScrollView scroll = new ScrollView(container);
        scroll.addView(root);
        // Replaces whatever screen was shown before; there is no back stack between screens.
        container.setContentView(scroll);
    }
}
