/*
 * Stand-in for the QQ app's sign-in: it asks the stub server for an access token of the QQ
 * account on the device and hands it back on the main looper.
 */
package com.tencent.qq;

import com.taptap.sdk.net.Api;

import org.json.JSONObject;

public class QQ {
    public interface AuthCallback {
        void onAuth(String accessToken, String openId, String expiresIn);

        void onError(String message);
    }

    public static void authorize(String appId, final AuthCallback callback) {
        Api.get("/qq/oauth", new Api.ApiCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject json) {
                callback.onAuth(json.optString("access_token"), json.optString("openid"), json.optString("expires_in"));
            }

            @Override
            public void onError(Throwable error) {
                callback.onError(error.getMessage());
            }
        }, "appid", appId);
    }
}
