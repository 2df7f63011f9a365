/*
 * Drives every sign-in through the platform server: each entry builds form parameters and posts
 * them, and on success signedIn stores the user and fetches the user's info with the new token.
 * getUserInfo then branches on the listener and XDPlatform.isBinding, finishing a login in
 * loggedIn or a bind in bound. Reply sends every failure to one place, which picks between an
 * alert in the open SDK screen and the listener. State is shared through XDPlatform's static
 * flags, XDUser's current user and the stored guest id and token, and the flags are read when the
 * answer arrives, not when the request is sent.
 */
package com.xd.sdklib.helper;

import android.content.Context;

import com.taptap.antiaddiction.core.AntiAddictionKit;
import com.xd.sdk.ActivityManager;
import com.xd.sdk.privacy.GameAuthDialog;
import com.xd.sdk.privacy.RealNameDialog;
import com.xd.sdklib.helper.api.TapBindHelper;
import com.xd.sdklib.helper.http.JsonHttpResponseHandler;
import com.xd.sdklib.helper.http.RequestParams;
import com.xd.xdsdk.Constants;
import com.xd.xdsdk.OnResultListener;
import com.xd.xdsdk.XDCore;
import com.xd.xdsdk.XDPlatform;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The server side of login and binding. A sign-in (guest, WeChat, QQ, Apple, TapTap or account)
 * gives a platform token, then the user's info; a login then passes the real-name check and the
 * anti-addiction check before it succeeds (code 2). While a guest binds (XDPlatform.isBinding) the
 * same sign-ins bind the guest instead (code 24).
 */
public class XDLoginService {
    /** the web sign-in of the logged-in user, as the server gave it */
    public static String AUTOLOGINURL = "";
    /**
     * signIn appends "/" and the sign-in type to LOGIN_URL or BIND_URL, for example
     * "/user/login/wx". The account's second factor uses LOGIN_URL plus "/send_code" and
     * "/verify".
     */
    static final String GUEST_URL = XDCore.OAUTHHOST + "/user/guest";
    static final String LOGIN_URL = XDCore.OAUTHHOST + "/user/login";
    static final String BIND_URL = XDCore.OAUTHHOST + "/user/bind";
    static final String USER_INFO_URL = XDCore.OAUTHHOST + "/user/info";
    static final String BIND_TAPTAP_URL = XDCore.OAUTHHOST_V2 + "/user/bindTapTap";

    /**
     * Every preferences access here goes through this context, so XDPlatform._context has to be
     * set before these methods run.
     */
    private static Context context() {
        return XDPlatform._context;
    }

    /** Logs the device's guest in, made on its first login. */
    public void getGuestUser(final OnResultListener lis, final String appid) {
        RequestParams params = new RequestParams();
        params.put("client_id", appid);
        // On a device with no stored guest this sends "", the value getGuestId gives for a missing
        // key.
        params.put("uuid", new GuestId(context(), appid).getGuestId());
        XDHTTPService.post(GUEST_URL, params, new Reply(lis) {
            @Override
            void done(JSONObject json) throws JSONException {
                // Saved before signedIn so that the next guest login sends the same uuid. A
                // missing "uuid" throws JSONException, which Reply turns into failed.
                new GuestId(context(), appid).setGuestId(json.getString("uuid"));
                signedIn(lis, json);
            }
        });
    }

    public void getWXUser(OnResultListener lis, String appid, String code, String rfToken) {
        // signIn takes name, value pairs; here two pairs become the parameters code and
        // refresh_token.
        signIn(lis, appid, "wx", "code", code, "refresh_token", rfToken);
    }

    public void getQQUser(OnResultListener lis, String appid, String openId, String accessToken, String expiresTime) {
        signIn(lis, appid, "qq", "openid", openId, "qq_access_token", accessToken, "expires_in", expiresTime);
    }

    public void getAppleUser(OnResultListener lis, String appid, String token, String code, String name, String mail) {
        signIn(lis, appid, "apple", "id_token", token, "code", code, "name", name, "email", mail);
    }

    public void getTapTapUser(OnResultListener lis, String appid, String macKey, String kid, String tokenType,
                              String accessToken, String macAlgorithm, String source) {
        signIn(lis, appid, "taptap", "mac_key", macKey, "kid", kid, "token_type", tokenType,
                "tap_access_token", accessToken, "mac_algorithm", macAlgorithm, "source", source);
    }

    /** An account's sign-in; the server may first ask for a code sent to the account's phone. */
    public void loginByAccount(final OnResultListener lis, String appid, final String username, final String password) {
        RequestParams params = new RequestParams();
        params.put("client_id", appid);
        params.put("username", username);
        params.put("password", password);
        XDHTTPService.post(LOGIN_URL, params, new Reply(lis) {
            @Override
            void done(JSONObject json) throws JSONException {
                // optBoolean gives false when "two_auth" is absent, so a plain answer takes the
                // normal path.
                if (json.optBoolean("two_auth")) {
                    // The progress bar is removed because the second-factor screen takes over; the
                    // login goes on in loginByTwoAuth.
                    XDPlatform.dismissProgressBar();
                    XDViewActivity.showTwoAuth(context(), json.getString("uid"), json.getString("phone"), username, password);
                } else {
                    signedIn(lis, json);
                }
            }
        });
    }

    public void sendTwoAuthCode(String uid) {
        RequestParams params = new RequestParams();
        params.put("uid", uid);
        // No caller listener is passed in, so failures are reported through the platform's global
        // listener.
        XDHTTPService.post(LOGIN_URL + "/send_code", params, new Reply(XDPlatform.getLis()) {
            @Override
            void done(JSONObject json) {
                // Success only shows an alert; no listener is called.
                XDView.alert(ActivityManager.getInstance().currentActivity(), "验证码已发送");
            }
        });
    }

    public void loginByTwoAuth(final OnResultListener lis, String appid, String uid, String code, String username, String password) {
        RequestParams params = new RequestParams();
        params.put("client_id", appid);
        params.put("uid", uid);
        params.put("code", code);
        params.put("username", username);
        params.put("password", password);
        XDHTTPService.post(LOGIN_URL + "/verify", params, new Reply(lis) {
            @Override
            void done(JSONObject json) {
                // The verified answer follows the same signedIn path as every other sign-in.
                signedIn(lis, json);
            }
        });
    }

    /** Binds the TapTap account of the token to the logged-in user: 0 with the server's answer, or -1. */
    public void bindTapTap(final OnResultListener lis, String appid, String macKey, String kid, String tokenType,
                           String accessToken, String macAlgorithm) {
        XDUser user = XDUser.getUser();
        // Without a logged-in user the listener fails at once and no request is sent.
        if (user == null) {
            lis.onResult(TapBindHelper.GET_FAIL, "not login");
            return;
        }
        RequestParams params = new RequestParams();
        params.put("client_id", appid);
        params.put("access_token", user.getToken());
        // is_tmp is "1" for a guest user and "0" otherwise.
        params.put("is_tmp", user.isGuester() ? "1" : "0");
        params.put("kid", kid);
        params.put("mac_key", macKey);
        params.put("token_type", tokenType);
        params.put("mac_algorithm", macAlgorithm);
        params.put("tap_access_token", accessToken);
        // A plain JsonHttpResponseHandler rather than Reply: failures go only to the listener,
        // with no alert and no progress-bar handling.
        XDHTTPService.post(BIND_TAPTAP_URL, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject json) {
                XDUser.setTapTapId(json.optString("taptap_id"));
                XDUser.setTapTapName(json.optString("taptap_nickname"));
                // The TapTap token held by TapBindHelper is cleared only after the server accepted
                // the bind.
                TapBindHelper.clearCurrentTapToken();
                lis.onResult(TapBindHelper.GET_SUCCESS, json.toString());
            }

            @Override
            public void onFailure(Throwable e, JSONObject errorResponse) {
                // The server's error_description is preferred; the exception message is the
                // fallback.
                lis.onResult(TapBindHelper.GET_FAIL, errorResponse.optString("error_description", e.getMessage()));
            }

            @Override
            public void onFailure(Throwable e) {
                // String.valueOf turns a null message into the text "null".
                lis.onResult(TapBindHelper.GET_FAIL, String.valueOf(e.getMessage()));
            }
        });
    }

    /**
     * Reads the user of the token (the current user's when null) and goes on with the login or the
     * bind; with no listener it only refreshes the user and the anti-addiction check.
     */
    public void getUserInfo(final OnResultListener lis, String accessToken) {
        String token = accessToken;
        if (token == null) {
            // The token falls back to the current user's, then to the stored platform token, which
            // is "" when none is stored.
            token = XDUser.getUser() != null ? XDUser.getUser().getToken() : new XDStoreToken(context()).getToken();
        }
        RequestParams params = new RequestParams();
        params.put("access_token", token);
        // is_tmp is "1" only when the token equals the stored guest id of the current app.
        params.put("is_tmp", token.equals(new GuestId(context(), XDPlatform.getAppid()).getGuestId()) ? "1" : "0");
        XDHTTPService.get(USER_INFO_URL, params, new Reply(lis) {
            @Override
            void done(JSONObject json) {
                // The current user is replaced by the info answer before any branch runs.
                XDUser.setUserByToken(json);
                if (lis == null) {
                    // With no listener this is only a refresh: anti-addiction is re-authenticated
                    // when it is enabled and a login has succeeded.
                    if (XDPlatform.getInstance().isEnableAntiAddiction() && XDUser.hasLoginSuccess()) {
                        AntiAddictionKit.authenticate(XDUser.getUser().getAntiAnddictionToken());
                    }
                } else if (XDPlatform.isBinding) {
                    // isBinding is read when the answer arrives, so a bind screen opened meanwhile
                    // sends this answer down the bind path.
                    bound(lis);
                } else {
                    loggedIn(lis, json);
                }
            }

            @Override
            void failed(String msg) {
                // During a login with no SDK screen open and no TapTap auto-login, a failed info
                // call drops the stored token and reopens the login screen; the listener is not
                // told.
                if (lis != null && XDPlatform.isLogining && !viewShowing() && !XDPlatform.autoLoginByTap) {
                    XDPlatform.dismissProgressBar();
                    new XDStoreToken(context()).cleanToken();
                    XDPlatform.getInstance().openLogin();
                } else if (lis != null) {
                    // Any other failure with a listener takes the usual Reply handling; with no
                    // listener nothing happens.
                    super.failed(msg);
                }
            }
        });
    }

    private void signIn(final OnResultListener lis, String appid, String type, String... credentials) {
        RequestParams params = new RequestParams();
        params.put("client_id", appid);
        // credentials must have an even length; for example getQQUser passes three pairs: openid,
        // qq_access_token and expires_in.
        for (int i = 0; i < credentials.length; i += 2) {
            params.put(credentials[i], credentials[i + 1]);
        }
        // Binding needs all three: the bind flag, a logged-in user, and that user being a guest.
        // Otherwise this is a normal login, even with isBinding set.
        boolean bind = XDPlatform.isBinding && XDUser.hasLoggedin() && XDUser.getUser().isGuester();
        if (bind) {
            // The guest's token tells the server which account the new sign-in attaches to.
            params.put("access_token", XDUser.getUser().getToken());
            params.put("is_tmp", "1");
        }
        // Example: a QQ sign-in posts to BIND_URL + "/qq" while binding and to LOGIN_URL + "/qq"
        // otherwise.
        XDHTTPService.post((bind ? BIND_URL : LOGIN_URL) + "/" + type, params, new Reply(lis) {
            @Override
            void done(JSONObject json) {
                signedIn(lis, json);
            }
        });
    }

    private void signedIn(OnResultListener lis, JSONObject json) {
        // optString with the old value as default keeps the previous URL when the answer has no
        // "autologin_url".
        AUTOLOGINURL = json.optString("autologin_url", AUTOLOGINURL);
        XDUser.setUser(json);
        // setUser must leave a current user, since its token is read at once for the info call.
        getUserInfo(lis, XDUser.getUser().getToken());
    }

    /** The login's last steps: the real-name check the app asks for, then anti-addiction. */
    private void loggedIn(final OnResultListener lis, JSONObject info) {
        // The progress bar and SDK screens are closed before any real-name dialog appears.
        XDPlatform.dismissProgressBar();
        XDView.close();
        OnResultListener next = new OnResultListener() {
            @Override
            public void onResult(int code, String msg) {
                // Any non-success code from the dialogs reaches lis as cancel when it was a cancel
                // and as a failure otherwise.
                if (code != Constants.XD_ACTION_RET_LOGIN_SUCCESS) {
                    lis.onResult(code == Constants.XD_ACTION_RET_LOGIN_CANCEL ? Constants.XD_ACTION_RET_LOGIN_CANCEL : Constants.XD_ACTION_RET_LOGIN_FAIL, msg);
                } else if (XDPlatform.getInstance().isEnableAntiAddiction()) {
                    // In this branch lis is not called; the login is only handed to the
                    // anti-addiction kit.
                    AntiAddictionKit.authenticate(XDUser.getUser().getAntiAnddictionToken());
                } else {
                    lis.onResult(Constants.XD_ACTION_RET_LOGIN_SUCCESS, "");
                }
            }
        };
        // Example: needBindMobile 1 opens the game-auth check whatever strict is; otherwise strict
        // 1 opens RealNameDialog; otherwise next gets success at once.
        int strict = XDCore.getNeedLoginShiming();
        if (XDCore.getNeedBindMobile() == 1) {
            GameAuthDialog.checkRealName(XDPlatform.getActivity(), info, next, strict);
        } else if (strict > 0) {
            RealNameDialog.checkRealName(XDPlatform.getActivity(), info, XDUser.getUser().isGuester(), false, next, strict);
        } else {
            next.onResult(Constants.XD_ACTION_RET_LOGIN_SUCCESS, "");
        }
    }

    /** The bind's last steps: the guest is now an account. */
    private void bound(OnResultListener lis) {
        // Cleared first, so later info answers take the login path again.
        XDPlatform.isBinding = false;
        XDPlatform.dismissProgressBar();
        // The stored guest id is removed, so a later guest login sends "" and gets a new guest.
        new GuestId(context(), XDPlatform.getAppid()).cleanGuestId();
        XDView.close();
        // lis is called only when either flag is set; isNeedCallback is reset afterwards,
        // isNeedBindCallback is kept.
        if (XDPlatform.isNeedBindCallback || XDPlatform.isNeedCallback) {
            lis.onResult(Constants.XD_ACTION_GUEST_BIND_SUCCESS, XDUser.getUser().getToken());
        }
        XDPlatform.isNeedCallback = false;
    }

    static boolean viewShowing() {
        // True while any XDViewActivity is held by ActivityManager.
        return ActivityManager.getInstance().fetchActivity(XDViewActivity.class) != null;
    }

    /**
     * A JSON answer of the platform server; a failure is told in the SDK screen when one is up,
     * else to the listener (6, or 27 for a bind).
     */
    abstract static class Reply extends JsonHttpResponseHandler {
        /**
         * May be null only for getUserInfo, whose failed override checks it before calling super.
         */
        final OnResultListener lis;

        Reply(OnResultListener lis) {
            this.lis = lis;
        }

        abstract void done(JSONObject json) throws JSONException;

        void failed(String msg) {
            XDPlatform.dismissProgressBar();
            // A TapTap auto-login has no screen to alert in, so the SDK screen is closed and the
            // failure goes to the listener as a login failure, even during a bind.
            if (XDPlatform.autoLoginByTap) {
                ActivityManager.getInstance().finishActivity(XDViewActivity.class);
                lis.onResult(Constants.XD_ACTION_RET_LOGIN_FAIL, msg);
            } else if (viewShowing()) {
                // With the SDK screen up the user sees the message and the listener is not called.
                XDView.alert(ActivityManager.getInstance().currentActivity(), msg);
            } else {
                // isBinding is read at failure time and picks the bind-failure or the
                // login-failure code.
                lis.onResult(XDPlatform.isBinding ? Constants.XD_ACTION_GUEST_BIND_FAILED : Constants.XD_ACTION_RET_LOGIN_FAIL, msg);
            }
        }

        @Override
        public void onSuccess(JSONObject json) {
            try {
                done(json);
            } catch (JSONException e) {
                // A field missing from a successful answer becomes a failure carrying the JSON
                // parser's message.
                failed(e.getMessage());
            }
        }

        @Override
        public void onFailure(Throwable e, JSONObject errorResponse) {
            // The server's error_description is preferred over the exception's message.
            failed(errorResponse.optString("error_description", e.getMessage()));
        }

        @Override
        public void onFailure(Throwable e) {
            // Every network-level failure shows the same fixed message, whatever the exception
            // says.
            failed("网络连接失败，请稍后再试！");
        }
    }
}
