/*
 * Holds the SDK's shared state and drives its login, logout, payment and on-screen helpers. Almost
 * all of it is static: the game activity, the listener lis, the app id and the flow flags are set
 * through set, setActivity or getInstance(Activity, boolean) and read by every flow, so those
 * calls must come before any flow reports through lis. Flows end through onActivityResultData,
 * which must receive the game's activity results and turns payment and screen-closed results into
 * listener codes. The progress dialog and the countdown are created and removed only on the main
 * thread, through handler or runOnUiThread. The instance holds only login-screen settings.
 */
package com.xd.xdsdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pingplusplus.android.Pingpp;
import com.taptap.antiaddiction.core.AntiAddictionKit;
import com.taptap.sdk.CallBackManager;
import com.xd.sdk.ActivityManager;
import com.xd.sdklib.helper.XDHTTPService;
import com.xd.sdklib.helper.XDLoginService;
import com.xd.sdklib.helper.XDNotification;
import com.xd.sdklib.helper.XDStoreToken;
import com.xd.sdklib.helper.XDUser;
import com.xd.sdklib.helper.XDViewActivity;
import com.xd.sdklib.helper.XDWebView;
import com.xd.sdklib.helper.api.QQAPIHelper;
import com.xd.sdklib.helper.api.TapTapAPIHelper;
import com.xd.sdklib.helper.api.WXAPIHelper;
import com.xd.sdklib.helper.http.JsonHttpResponseHandler;
import com.xd.sdklib.helper.http.RequestParams;

import org.json.JSONObject;

import java.util.Locale;
import java.util.Map;

/**
 * The platform's state and screens behind XDCore: the game activity and listener, the flow flags,
 * the progress dialog, the anti-addiction countdown, login, logout and pay. The singleton exists
 * before init, so the game may set login entries first.
 */
public class XDPlatform {
    /**
     * Address the payment order is posted to; its answer carries the charge that is handed to the
     * payment SDK.
     */
    static final String PAY_URL = XDCore.OAUTHHOST_V2 + "/pay/order";
    /** request code of an SDK screen closing (XDViewActivity.onDestroy) */
    public static final int VIEW_CLOSED = 10;
    /**
     * Tag that marks the countdown view, so later calls find and update or remove that same view
     * instead of adding another.
     */
    private static final String COUNT_TIME_TAG = "xd_count_time_pop";

    /**
     * Set by the login flows; if it is still true when an SDK screen closes and no user has logged
     * in, the closing reports a cancelled login.
     */
    public static boolean isLogining;
    public static boolean isAutoLogin;
    /**
     * Marks an automatic TapTap login; only then does thirdAuthTimeout close the SDK screen and
     * report the login as cancelled.
     */
    public static boolean autoLoginByTap;
    /**
     * True while another app is authorizing; thirdAuthTimeout checks it again after its delay, and
     * logout clears it.
     */
    public static boolean isIn3rdActivity;
    public static boolean isNeedBindCallback;
    public static boolean isNeedCallback;
    /**
     * True while a guest bind is open; when its screen closes, a failed bind is reported if either
     * callback flag asks for one.
     */
    public static boolean isBinding;
    /**
     * The same object as activity, kept as a Context for the token store.
     */
    public static Context _context;

    private static XDPlatform instance;
    private static Activity activity;
    private static OnResultListener lis;
    private static String appid = "";
    private static boolean landscape = true;
    /**
     * The one progress dialog showing, or null; it is only touched on the main thread.
     */
    private static Dialog progress;
    /** progress dialogs asked for whose posted task has not run yet */
    private static int progressPending;
    /**
     * Main-thread handler: progress dialog changes, countdown ticks and the third-party timeout
     * all run through it, in the order they were posted.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The running countdown tick, kept so that a new countdown or a dismiss can remove it before
     * anything else is posted.
     */
    private static Runnable countDown;
    /**
     * Pending third-party timeout check; non-null means one is already posted.
     */
    private static Runnable thirdAuthCheck;
    /**
     * Amount of the last order, kept from Pay until the payment result reports it to
     * anti-addiction.
     */
    private static int payAmount;

    private boolean enableAdAction;
    private boolean enableEvsanor;
    private boolean enableAntiAddiction;
    private boolean hideWX;
    private boolean hideQQ;
    private boolean hideApple;
    private boolean hideGuester;
    /**
     * Starts true, unlike the other hide flags, as useTapTap does.
     */
    private boolean hideVC = true;
    private boolean useWXWeb;
    private boolean useQQWeb;
    private boolean useTapTap = true;
    private String[] loginEntriesArray;

    /**
     * Created on the first call and shared afterwards; synchronized so two threads never create
     * two instances.
     */
    public static synchronized XDPlatform getInstance() {
        if (instance == null) {
            instance = new XDPlatform();
        }
        return instance;
    }

    /**
     * Records the activity and the orientation on every call, then returns the shared instance.
     */
    public static XDPlatform getInstance(Activity activity, boolean landscape) {
        setActivity(activity);
        XDPlatform.landscape = landscape;
        return getInstance();
    }

    public static void set(OnResultListener lis, String appid) {
        XDPlatform.lis = lis;
        XDPlatform.appid = appid;
    }

    public static void setActivity(Activity activity) {
        XDPlatform.activity = activity;
        _context = activity;
    }

    public static Activity getActivity() {
        return activity;
    }

    public static OnResultListener getLis() {
        return lis;
    }

    public static String getAppid() {
        return appid;
    }

    public static boolean getLandscape() {
        return landscape;
    }

    /** Resets the flags of one flow; isLogining and isNeedBindCallback belong to the caller. */
    public static void initFlags() {
        isAutoLogin = false;
        autoLoginByTap = false;
        isIn3rdActivity = false;
        isNeedCallback = false;
        isBinding = false;
    }

    public static boolean isLoggedIn() {
        return XDUser.hasLoggedin();
    }

    /**
     * Prefixes a message with the app id and the user id, e.g. appid 1 and user 2 give "[appid=1,
     * user=2] msg".
     */
    public static String buildMessage(String msg) {
        return "[appid=" + appid + ", user=" + XDCore.getUserId() + "] " + msg;
    }

    // ------------------------------------------------------------- progress

    public static void showProgressBar(Context ctx) {
        // Defaults to no message, and the dialog cannot be cancelled by back or by touching
        // outside.
        showProgressBar(ctx, null, false, false);
    }

    /** One modal progress dialog at a time; a new one replaces the one showing. */
    public static void showProgressBar(final Context ctx, final String message, final boolean cancelable, final boolean cancelOnTouchOutside) {
        // Counted before posting, so isProgressDialogShowing is already true while the show task
        // waits in the queue.
        progressPending++;
        handler.post(new Runnable() {
            @Override
            public void run() {
                progressPending--;
                // Any dialog still showing is closed first, keeping at most one.
                dismissNow();
                LinearLayout content = new LinearLayout(ctx);
                content.setGravity(Gravity.CENTER);
                content.setPadding(40, 40, 40, 40);
                content.addView(new ProgressBar(ctx));
                if (message != null) {
                    TextView text = new TextView(ctx);
                    text.setText(message);
                    content.addView(text);
                }
                progress = new Dialog(ctx);
                progress.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
                progress.setContentView(content);
                progress.setCancelable(cancelable);
                progress.setCanceledOnTouchOutside(cancelOnTouchOutside);
                progress.show();
            }
        });
    }

    /**
     * Posted like the show, so a dismiss asked for after a show runs after it and closes that
     * dialog.
     */
    public static void dismissProgressBar() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                dismissNow();
            }
        });
    }

    /**
     * Main thread only; a dismiss on a window already gone throws, that exception is ignored, and
     * the field is cleared either way.
     */
    private static void dismissNow() {
        try {
            if (progress != null && progress.isShowing()) {
                progress.dismiss();
            }
        } catch (RuntimeException e) {
            // its window is already gone
        }
        progress = null;
    }

    public boolean isProgressDialogShowing() {
        // True from the moment a show is asked for, not only once the dialog is up.
        return progressPending > 0 || (progress != null && progress.isShowing());
    }

    // ------------------------------------------------------------- anti-addiction countdown

    /**
     * Shows, or updates, the small countdown at the top of the game screen: the state, the message
     * and the time left, counting down each second.
     */
    public static void showCountTimePop(final String message, final String state, final int leftTime, final int popUpTime) {
        // Nothing shows without an activity, nor while more time is left than a positive
        // popUpTime; e.g. with popUpTime 300, leftTime 600 shows nothing and leftTime 120 shows
        // 02:00.
        if (activity == null || (popUpTime > 0 && leftTime > popUpTime)) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ViewGroup content = activity.findViewById(android.R.id.content);
                TextView pop = content.findViewWithTag(COUNT_TIME_TAG);
                if (pop == null) {
                    pop = new TextView(activity);
                    pop.setTag(COUNT_TIME_TAG);
                    pop.setTextColor(Color.WHITE);
                    pop.setBackgroundColor(0xCC333333);
                    pop.setPadding(24, 12, 24, 12);
                    content.addView(pop, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
                }
                // Any earlier countdown is stopped first so only one ticks.
                handler.removeCallbacks(countDown);
                final TextView view = pop;
                countDown = new Runnable() {
                    // Each tick shows the time and then decrements; e.g. leftTime 65 shows 01:05,
                    // 01:04, down to 00:00, and then the view is removed.
                    int left = leftTime;

                    @Override
                    public void run() {
                        view.setText(state + "\n" + message + "\n" + String.format(Locale.US, "%02d:%02d", left / 60, left % 60));
                        if (left-- > 0) {
                            handler.postDelayed(this, 1000);
                        } else {
                            dismissCountTimePopSimple();
                        }
                    }
                };
                // The first tick runs at once, so the view updates without a one-second wait.
                countDown.run();
            }
        });
    }

    public static void dismissCountTimePop(boolean isSwitchAccount) {
        dismissCountTimePopSimple();
    }

    public static void dismissCountTimePopByLoginStateChange() {
        dismissCountTimePopSimple();
    }

    public static void dismissCountTimePopSimple() {
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The tick is removed before the view, so no pending tick writes to a view that
                // has been removed.
                handler.removeCallbacks(countDown);
                ViewGroup content = activity.findViewById(android.R.id.content);
                if (content != null && content.findViewWithTag(COUNT_TIME_TAG) != null) {
                    content.removeView(content.findViewWithTag(COUNT_TIME_TAG));
                }
            }
        });
    }

    // ------------------------------------------------------------- results of other screens

    /**
     * The results of the TapTap and QQ sign-ins, of the payment and of the SDK screen closing.
     */
    public static void onActivityResultData(int requestCode, int resultCode, Intent data) {
        // The TapTap callback manager sees every result first, whatever its request code.
        CallBackManager callBackManager = TapTapAPIHelper.INSTANCE.getCallbackManager();
        if (callBackManager != null) {
            callBackManager.onActivityResult(requestCode, resultCode, data);
        }
        if (requestCode == Pingpp.REQUEST_CODE_PAYMENT) {
            dismissProgressBar();
            // The payment SDK's answer is in the pay_result extra; success, cancel and anything
            // else, including no data, map to three result codes.
            String result = data == null ? null : data.getStringExtra("pay_result");
            if ("success".equals(result)) {
                if (getInstance().enableAntiAddiction) {
                    // Anti-addiction hears the amount only when it is enabled; payAmount comes
                    // from the last Pay call.
                    AntiAddictionKit.paySuccess(payAmount);
                }
                lis.onResult(Constants.XD_PAYRESULT_SUCCESS, "");
            } else if ("cancel".equals(result)) {
                lis.onResult(Constants.XD_PAYRESULT_CANCEL, "");
            } else {
                lis.onResult(Constants.XD_PAYRESULT_FAIL, data == null ? "pay failed" : String.valueOf(data.getStringExtra("error_msg")));
            }
        } else if (requestCode == VIEW_CLOSED) {
            dismissProgressBar();
            if (isBinding) {
                isBinding = false;
                // The bind failure is reported, with payload cancel, only if a callback was asked
                // for.
                if (isNeedBindCallback || isNeedCallback) {
                    lis.onResult(Constants.XD_ACTION_GUEST_BIND_FAILED, "cancel");
                }
                isNeedCallback = false;
            } else if (isLogining && !XDUser.hasLoggedin()) {
                lis.onResult(Constants.XD_ACTION_RET_LOGIN_CANCEL, "");
            }
        }
    }

    /**
     * Back from a third-party app without its answer: after a while the waiting ends, and an
     * automatic TapTap login counts as cancelled.
     */
    public static void thirdAuthTimeout() {
        // Runs only while another app is authorizing and no check is pending, so repeated calls
        // post a single check.
        if (!isIn3rdActivity || thirdAuthCheck != null) {
            return;
        }
        thirdAuthCheck = new Runnable() {
            @Override
            public void run() {
                thirdAuthCheck = null;
                if (isIn3rdActivity) {
                    isIn3rdActivity = false;
                    dismissProgressBar();
                    if (autoLoginByTap) {
                        ActivityManager.getInstance().finishActivity(XDViewActivity.class);
                        lis.onResult(Constants.XD_ACTION_RET_LOGIN_CANCEL, "");
                    }
                }
            }
        };
        // After 5000 ms the check ends the wait; if isIn3rdActivity was cleared in between, it
        // does nothing.
        handler.postDelayed(thirdAuthCheck, 5000);
    }

    // ------------------------------------------------------------- login

    /** The player logged in before, or the stored token, goes on without a screen; else the login screen. */
    public void checkLoginUser() {
        // A user who is already logged in refreshes its info with its own token.
        if (XDUser.hasLoggedin()) {
            new XDLoginService().getUserInfo(lis, XDUser.getUser().getToken());
            return;
        }
        // Otherwise a stored token is checked with the server behind a progress dialog; only when
        // there is no token does the login screen open.
        String stored = new XDStoreToken(_context).getToken();
        if (!stored.isEmpty()) {
            showProgressBar(activity);
            new XDLoginService().getUserInfo(lis, stored);
        } else {
            openLogin();
        }
    }

    /** Logs the device's guest (the stored guestId) in again; if the server lost it, a new guest is made. */
    public void checkGuester(String guestId) {
        new XDLoginService().getGuestUser(lis, appid);
    }

    public void loginWithGuester() {
        new XDLoginService().getGuestUser(lis, appid);
    }

    public void loginWithWX(Activity activity) {
        WXAPIHelper.login(activity);
    }

    public void loginWithQQ() {
        QQAPIHelper.login(activity);
    }

    public void openLogin() {
        XDViewActivity.showLogin(activity);
    }

    public void openLoginView() {
        openLogin();
    }

    public void openRegisterView() {
        // Registration is a site page shown in XDWebView.
        activity.startActivity(new Intent(activity, XDWebView.class).putExtra("url", XDCore.getSiteURL("/users/registerService")));
    }

    public void openUserCenter_() {
        XDViewActivity.openUserCenter(activity);
    }

    public void openTapBindDialog() {
        XDViewActivity.openTapBind(activity);
    }

    public void openGetTapToken() {
        // Without a logged-in user the result is reported at once as JSON with code -1, and no
        // screen opens.
        if (!XDUser.hasLoggedin()) {
            lis.onResult(Constants.XD_ACTION_GET_TAP_TOKEN_RESULT, "{\"code\":-1,\"result\":\"not login\"}");
            return;
        }
        XDViewActivity.openGetTapToken(activity);
    }

    /** Ends the TapTap session and the SDK's screens; notify hears it once. */
    public void logout(XDNotification.Logout notify) {
        // The TapTap session ends, the progress dialog and the countdown close, and the callback
        // and third-party flags reset, before notify is told.
        TapTapAPIHelper.INSTANCE.getLoginManager().logout();
        dismissProgressBar();
        dismissCountTimePop(true);
        isNeedBindCallback = false;
        isNeedCallback = false;
        isIn3rdActivity = false;
        if (notify != null) {
            notify.done();
        }
    }

    // ------------------------------------------------------------- pay

    /**
     * Places the order with the server, then hands its charge to the payment SDK, whose result
     * comes back through onActivityResultData.
     */
    public void Pay(final Activity activity, Map<String, String> params) {
        // The dialog stays up until the payment result, or until one of the failures below
        // dismisses it.
        showProgressBar(activity);
        // The amount parameter must be an integer string; it is kept for the anti-addiction report
        // on success.
        payAmount = Integer.parseInt(params.get("amount"));
        RequestParams request = new RequestParams();
        // Token and payment app id go in first; because put removes and re-adds, a game parameter
        // with the same key replaces them.
        request.put("access_token", XDUser.getUser().getToken());
        request.put("pingpp_appid", XDCore.getPingppAppId());
        for (Map.Entry<String, String> param : params.entrySet()) {
            request.put(param.getKey(), param.getValue());
        }
        XDHTTPService.post(PAY_URL, request, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // Only the charge object is passed on; a missing charge or a payment SDK
                    // failure reports the exception message as a pay failure.
                    Pingpp.createPayment(activity, response.getJSONObject("charge").toString());
                } catch (Exception e) {
                    dismissProgressBar();
                    lis.onResult(Constants.XD_PAYRESULT_FAIL, e.getMessage());
                }
            }

            @Override
            public void onFailure(Throwable e, JSONObject errorResponse) {
                dismissProgressBar();
                // An error body's error_description is preferred, falling back to the status
                // message.
                lis.onResult(Constants.XD_PAYRESULT_FAIL, errorResponse.optString("error_description", e.getMessage()));
            }

            @Override
            public void onFailure(Throwable e) {
                // Reached when there is no JSON error body: a request with no answer, a 2xx body
                // that is not an object or array, or an error body that is not JSON.
                dismissProgressBar();
                lis.onResult(Constants.XD_PAYRESULT_FAIL, e.getMessage());
            }
        });
    }

    // ------------------------------------------------------------- settings

    public void setEnableAdAction(boolean enableAdAction) {
        this.enableAdAction = enableAdAction;
    }

    public boolean isEnableAdAction() {
        return enableAdAction;
    }

    public void setEnableEvsanor(boolean enableEvsanor) {
        this.enableEvsanor = enableEvsanor;
    }

    public boolean isEnableEvsanor() {
        return enableEvsanor;
    }

    public void setEnableAntiAddiction(boolean enableAntiAddiction) {
        this.enableAntiAddiction = enableAntiAddiction;
    }

    /**
     * Read by onActivityResultData to decide whether a paid amount is reported to anti-addiction.
     */
    public boolean isEnableAntiAddiction() {
        return enableAntiAddiction;
    }

    public void setHideWX(boolean hideWX) {
        this.hideWX = hideWX;
    }

    public boolean isHideWX() {
        return hideWX;
    }

    public void setHideQQ(boolean hideQQ) {
        this.hideQQ = hideQQ;
    }

    public boolean isHideQQ() {
        return hideQQ;
    }

    public void setHideApple(boolean hideApple) {
        this.hideApple = hideApple;
    }

    public boolean isHideApple() {
        return hideApple;
    }

    public void setHideVC(boolean hideVC) {
        this.hideVC = hideVC;
    }

    public boolean isHideVC() {
        return hideVC;
    }

    public void setHideGuester(boolean hideGuester) {
        this.hideGuester = hideGuester;
    }

    public boolean isHideGuester() {
        return hideGuester;
    }

    public void setUseWXWeb(boolean useWXWeb) {
        this.useWXWeb = useWXWeb;
    }

    /**
     * Read by WXAPIHelper.login to choose the web QR sign-in.
     */
    public boolean isUseWXWeb() {
        return useWXWeb;
    }

    public void setUseQQWeb(boolean useQQWeb) {
        this.useQQWeb = useQQWeb;
    }

    /**
     * Read by QQAPIHelper.login to choose the web authorization page.
     */
    public boolean isUseQQWeb() {
        return useQQWeb;
    }

    public void setUseTapTap(boolean useTapTap) {
        this.useTapTap = useTapTap;
    }

    public boolean isUseTapTap() {
        return useTapTap;
    }

    public void setLoginEntriesArray(String[] loginEntriesArray) {
        this.loginEntriesArray = loginEntriesArray;
    }

    public String[] getLoginEntriesArray() {
        return loginEntriesArray;
    }
}
