/*
 * Hands login results from a login SDK to a JavaScript bridge callback object, always as a JSON
 * string passed through reflection. getOauthInfoSilent reports the current access token or an
 * error and never shows UI. getOauthInfo reports an existing token at once; otherwise it registers
 * a callback on the shared static CallBackManager and starts an interactive login. That login's
 * outcome only arrives after the host forwards its activity result to onActivityResult, which
 * feeds the same CallBackManager, so both methods must share one manager instance.
 */
package com.xd.sdklib.helper.api;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.taptap.sdk.AccessToken;
import com.taptap.sdk.CallBackManager;
import com.taptap.sdk.LoginManager;
import com.taptap.sdk.LoginResponse;
import com.taptap.sdk.TapTapLoginCallback;
import com.taptap.sdk.TapTapSdk;

import java.lang.reflect.Method;

import org.json.JSONObject;

/**
 * <p/>
 * Package: com.xd.sdklib.helper.api
 */
public class LoginManagerProxy {
    /**
     * Created lazily by whichever of getOauthInfo or onActivityResult runs first; both then use
     * the same instance, so a login callback registered in getOauthInfo is the one reached when
     * the activity result comes back.
     */
    private static CallBackManager callBackManager;

    public static void getOauthInfoSilent(final Object arg, final Object callback) {
        if (AccessToken.getCurrentAccessToken() != null) {
            callForumCallBack(callback, loginResponse2Json(AccessToken.getCurrentAccessToken()));
        } else {
            callForumCallBack(callback, errResponse2Json("no access token"));
        }
    }

    public static void getOauthInfo(Object arg, final Object callback, Fragment fragment) {
        if (AccessToken.getCurrentAccessToken() != null) {
            callForumCallBack(callback, loginResponse2Json(AccessToken.getCurrentAccessToken()));
        } else {
            if (callBackManager == null) {
                callBackManager = CallBackManager.Factory.create();
            }
            // The success branch builds its JSON from AccessToken.getCurrentAccessToken(), not
            // from the LoginResponse it receives, so it relies on the SDK having stored the new
            // token before calling onSuccess.
            LoginManager.getInstance().registerCallback(callBackManager, new TapTapLoginCallback<LoginResponse>() {
                @Override
                public void onSuccess(LoginResponse loginResponse) {
                    callForumCallBack(callback, loginResponse2Json(AccessToken.getCurrentAccessToken()));
                }

                @Override
                public void onCancel() {
                    callForumCallBack(callback, errResponse2Json("cancel"));
                }

                @Override
                public void onError(Throwable exception) {
                    callForumCallBack(callback, errResponse2Json(exception.toString()));
                }
            });
            // The result comes back through the fragment's activity result; without the host
            // calling onActivityResult below, none of the three callback methods above will run.
            LoginManager.getInstance().logInWithReadPermissions(fragment, "public_profile");
        }
    }


    public static void logout(Object arg, Object callback) {
        LoginManager.getInstance().logout();
        // Reports the same fixed status string whatever the logout did.
        callForumCallBack(callback, "{status:\"ok\"}");
    }


    /**
     * Creating the manager here when it is still null keeps a result forwarded before any login
     * from throwing a NullPointerException.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (callBackManager == null) {
            callBackManager = CallBackManager.Factory.create();
        }
        //noinspection ConstantConditions
        callBackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * relogin is always true; if building the object throws (for example a null token reaching the
     * field reads), the caller receives "{}" instead.
     */
    private static String loginResponse2Json(AccessToken loginResponse) {
        String result;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("client_id", TapTapSdk.getClientId());
            jsonObject.put("kid", loginResponse.kid);
            jsonObject.put("access_token", loginResponse.access_token);
            jsonObject.put("mac_key", loginResponse.mac_key);
            jsonObject.put("relogin", true);
            result = jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
            result = "{}";
        }
        return result;
    }

    private static String errResponse2Json(String errMsg) {
        String result;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("err", errMsg);
            result = jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
            result = "{}";
        }
        return result;

    }

    /**
     * Looks up the bridge's nested callback type by name and calls its onResult(Object) on the
     * given object. If that class is missing, the callback is null or of another type, the
     * exception is printed and nothing is delivered, so the page gets no reply at all.
     */
    private static void callForumCallBack(Object callback, Object result) {
        try {
            Class<?> clss = Class.forName("com.taptap.forum.forum.JavaScriptBridgeWebView$WebViewJavascriptBridgeResponseCallback");
            Method method = clss.getMethod("onResult",Object.class);
            method.invoke(callback,result);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
