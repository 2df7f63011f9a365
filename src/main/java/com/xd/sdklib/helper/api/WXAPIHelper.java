package com.xd.sdklib.helper.api;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.tencent.wechat.WeChat;
import com.xd.sdklib.helper.XDView;
import com.xd.xdsdk.XDCore;
import com.xd.xdsdk.XDPlatform;

/**
 * The WeChat sign-in: its authorization code logs the player in through XDCore.wxLogin.
 */
public class WXAPIHelper {
    private static String appId = "";

    public static void init(Context context, String wxAppId) {
        appId = wxAppId == null ? "" : wxAppId;
    }

    public static void login(final Activity activity) {
        if (TextUtils.isEmpty(appId)) {
            XDView.refused(activity, "微信登录不可用");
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
