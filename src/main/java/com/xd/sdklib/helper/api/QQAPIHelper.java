package com.xd.sdklib.helper.api;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.tencent.qq.QQ;
import com.xd.sdklib.helper.XDView;
import com.xd.xdsdk.XDCore;
import com.xd.xdsdk.XDPlatform;

/**
 * The QQ sign-in: its access token logs the player in through XDCore.qqLogin.
 */
public class QQAPIHelper {
    private static String appId = "";

    public static void init(Context context, String qqAppId) {
        appId = qqAppId == null ? "" : qqAppId;
    }

    public static void login(final Activity activity) {
        if (TextUtils.isEmpty(appId)) {
            XDView.refused(activity, "QQ登录不可用");
            return;
        }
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
