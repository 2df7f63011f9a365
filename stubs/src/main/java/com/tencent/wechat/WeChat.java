/*
 * Stand-in for the WeChat app's sign-in: it asks the stub server for an authorization code of
 * the WeChat account on the device and hands it back on the main looper.
 */
package com.tencent.wechat;

import com.taptap.sdk.net.Api;

import org.json.JSONObject;

public class WeChat {
    public interface AuthCallback {
        void onAuth(String code);

        void onError(String message);
    }

    public static void authorize(String appId, final AuthCallback callback) {
        Api.get("/wx/oauth", new Api.ApiCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject json) {
                callback.onAuth(json.optString("code"));
            }

            @Override
            public void onError(Throwable error) {
                callback.onError(error.getMessage());
            }
        }, "appid", appId);
    }
}
