/* Stand-in for the sign-in SDK's profile: the open id of the current token's account. */
package com.taptap.sdk;

import com.taptap.sdk.net.Api;

import org.json.JSONObject;

public class Profile {
    private static Profile current;

    private final String openid;

    Profile(String openid) {
        this.openid = openid;
    }

    public String getOpenid() {
        return openid;
    }

    public static Profile getCurrentProfile() {
        return current;
    }

    static void setCurrentProfile(Profile profile) {
        current = profile;
    }

    public static void fetchProfileForCurrentAccessToken(final Api.ApiCallback<Profile> callback) {
        AccessToken token = AccessToken.getCurrentAccessToken();
        if (token == null) {
            callback.onError(new IllegalStateException("no access token"));
            return;
        }
        Api.get("/tap/profile", new Api.ApiCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject json) {
                current = new Profile(json.optString("openid"));
                callback.onSuccess(current);
            }

            @Override
            public void onError(Throwable error) {
                callback.onError(error);
            }
        }, "kid", token.kid);
    }
}
