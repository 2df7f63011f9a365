/*
 * Stand-in for the sign-in SDK's login: it asks the stub server for a token of the account
 * signed in on the device, makes it the current token and profile, and hands it to the callback
 * last registered, on the main looper. A refusal "cancel" answers onCancel, any other onError.
 */
package com.taptap.sdk;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.taptap.sdk.net.Api;

import org.json.JSONObject;

public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();

    private TapTapLoginCallback<LoginResponse> callback;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallBackManager manager, TapTapLoginCallback<LoginResponse> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, String... permissions) {
        // The activity and permissions are ignored here, whereas the TapTap SDK uses the activity
        // to open its sign-in screen; this stub asks the stub server instead.
        logIn();
    }

    public void logInWithReadPermissions(Fragment fragment, String... permissions) {
        logIn();
    }

    public void logout() {
        AccessToken.setCurrentToken(null);
        Profile.setCurrentProfile(null);
    }

    private void logIn() {
        final TapTapLoginCallback<LoginResponse> target = callback;
        Api.get("/tap/login", new Api.ApiCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject json) {
                AccessToken token;
                try {
                    token = new AccessToken(json.toString());
                } catch (Exception e) {
                    onError(e);
                    return;
                }
                AccessToken.setCurrentToken(token);
                Profile.setCurrentProfile(new Profile(json.optString("openid")));
                if (target != null) {
                    target.onSuccess(new LoginResponse(token));
                }
            }

            @Override
            public void onError(Throwable error) {
                if (target == null) {
                    return;
                }
                if ("cancel".equals(error.getMessage())) {
                    target.onCancel();
                } else {
                    target.onError(error);
                }
            }
        }, "client_id", TapTapSdk.getClientId());
    }
}
