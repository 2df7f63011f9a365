/*
 * Signs the player in with QQ and hands the resulting access token, openid and expiry to
 * XDCore.qqLogin. init stores the app id, which login requires; without it the sign-in is refused
 * before anything opens. When the QQ web flag is set, QQ's authorization page opens in XDWebView
 * with response_type token, and the redirect's query supplies the three values. Otherwise the QQ
 * library authorizes, and its callback supplies them.
 */
package com.xd.sdklib.helper.api;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.tencent.qq.QQ;
import com.xd.sdklib.helper.XDView;
import com.xd.sdklib.helper.XDWebView;
import com.xd.xdsdk.XDCore;
import com.xd.xdsdk.XDPlatform;

/**
 * The QQ sign-in: its access token logs the player in through XDCore.qqLogin. With setQQWeb the
 * token comes from QQ's web authorization page.
 */
public class QQAPIHelper {
    static final String WEB_URL = "https://graph.qq.com/oauth2.0/authorize";
    private static String appId = "";

    public static void init(Context context, String qqAppId) {
        // A null id is stored as empty, so the isEmpty check in login treats it as not configured.
        appId = qqAppId == null ? "" : qqAppId;
    }

    public static void login(final Activity activity) {
        if (TextUtils.isEmpty(appId)) {
            XDView.refused(activity, "QQ登录不可用");
            return;
        }
        if (XDPlatform.getInstance().isUseQQWeb()) {
            XDWebView.signIn(activity, WEB_URL, new XDWebView.SignIn() {
                @Override
                public void onSignIn(Uri answer) {
                    XDCore.getInstance().qqLogin(answer.getQueryParameter("access_token"), answer.getQueryParameter("openid"),
                            answer.getQueryParameter("expires_in"));
                }
            }, "client_id", appId, "response_type", "token", "scope", "get_user_info");
            return;
        }
        // This progress dialog is dismissed only on error; on success it is left showing while
        // qqLogin runs.
        XDPlatform.showProgressBar(activity);
        QQ.authorize(appId, new QQ.AuthCallback() {
            @Override
            public void onAuth(String accessToken, String openId, String expiresIn) {
                XDCore.getInstance().qqLogin(accessToken, openId, expiresIn);
            }

            @Override
            public void onError(String message) {
                XDPlatform.dismissProgressBar();
                XDView.refused(activity, message);
            }
        });
    }
}
