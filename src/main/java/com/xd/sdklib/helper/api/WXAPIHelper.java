/*
 * Signs the player in with WeChat and hands the resulting authorization code to XDCore.wxLogin
 * with an empty second argument. The web flag decides which app id must be set:
 * XDCore.getWxQrcodeAppid for the web QR page, or the id from init for the WeChat library. The web
 * path opens the QR page in XDWebView, asking for a code with scope snsapi_login. The native path
 * shows a progress dialog that only the error callback dismisses.
 */
package com.xd.sdklib.helper.api;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.tencent.wechat.WeChat;
import com.xd.sdklib.helper.XDView;
import com.xd.sdklib.helper.XDWebView;
import com.xd.xdsdk.XDCore;
import com.xd.xdsdk.XDPlatform;

/**
 * The WeChat sign-in: its authorization code logs the player in through XDCore.wxLogin. With
 * setWXWeb the code comes from WeChat's web QR sign-in page for the wx_qrcode_appid.
 */
public class WXAPIHelper {
    static final String WEB_URL = "https://open.weixin.qq.com/connect/qrconnect";
    private static String appId = "";

    public static void init(Context context, String wxAppId) {
        appId = wxAppId == null ? "" : wxAppId;
    }

    public static void login(final Activity activity) {
        boolean web = XDPlatform.getInstance().isUseWXWeb();
        // If the id needed by the chosen path is missing, the sign-in is refused before any screen
        // opens.
        if (TextUtils.isEmpty(web ? XDCore.getWxQrcodeAppid() : appId)) {
            XDView.refused(activity, "微信登录不可用");
            return;
        }
        if (web) {
            XDWebView.signIn(activity, WEB_URL, new XDWebView.SignIn() {
                @Override
                public void onSignIn(Uri answer) {
                    XDCore.getInstance().wxLogin(answer.getQueryParameter("code"), "");
                }
            }, "appid", XDCore.getWxQrcodeAppid(), "response_type", "code", "scope", "snsapi_login");
            return;
        }
        XDPlatform.showProgressBar(activity);
        WeChat.authorize(appId, new WeChat.AuthCallback() {
            @Override
            public void onAuth(String code) {
                XDCore.getInstance().wxLogin(code, "");
            }

            @Override
            public void onError(String message) {
                XDPlatform.dismissProgressBar();
                XDView.refused(activity, message);
            }
        });
    }
}
