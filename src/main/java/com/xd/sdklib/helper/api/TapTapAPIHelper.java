/*
 * An enum singleton that wraps the TapTap login SDK for this platform. One of the `init` overloads
 * must run first: it starts the SDK and creates the callback manager that `getCallbackManager`
 * returns. The shared login callback passes the TapTap token to `XDLoginService`, while bind flows
 * get their own adapter that reports 0, -1 or -2 to the caller. Both callbacks clear
 * `XDPlatform.isIn3rdActivity`. `setUser` finds an openid, either from the cached profile or by
 * fetching one with a tap token, then registers the user with `TapTapSdk` and sets the
 * `EvsaNorUtil` name.
 */
package com.xd.sdklib.helper.api;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.taptap.sdk.AccessToken;
import com.taptap.sdk.CallBackManager;
import com.taptap.sdk.LoginManager;
import com.taptap.sdk.LoginResponse;
import com.taptap.sdk.LoginType;
import com.taptap.sdk.Profile;
import com.taptap.sdk.TapTapLoginCallback;
import com.taptap.sdk.TapTapSdk;
import com.taptap.sdk.net.Api;
import com.xd.sdk.ActivityManager;
import com.xd.sdklib.helper.EvsaNorUtil;
import com.xd.sdklib.helper.XDLoginService;
import com.xd.sdklib.helper.XDUser;
import com.xd.sdklib.helper.XDViewActivity;
import com.xd.xdsdk.Constants;
import com.xd.xdsdk.OnResultListener;
import com.xd.xdsdk.XDPlatform;

import org.json.JSONException;

public enum TapTapAPIHelper {
    INSTANCE;

    /**
     * Stays null until an `init` overload runs, and each later `init` call replaces it.
     */
    private CallBackManager callbackManager;
    /**
     * A single instance shared by every primary login; bind flows get fresh adapters from
     * `getBindCallback` instead.
     */
    private TapTapLoginCallback<LoginResponse> callback = new TapTapCallback();

    public LoginManager getLoginManager() {
        return LoginManager.getInstance();
    }

    public CallBackManager getCallbackManager() {
        return callbackManager;
    }

    public AccessToken getAccessToken() {
        return AccessToken.getCurrentAccessToken();
    }

    public Profile getProfile() {
        return Profile.getCurrentProfile();
    }

    public TapTapLoginCallback<LoginResponse> getCallback() {
        return callback;
    }

    /**
     * Each call builds a new adapter around the caller's callback, so separate bind requests never
     * share one listener.
     */
    public TapTapLoginCallback<LoginResponse> getBindCallback(BindCallback callback) {
        return new TapTapBindCallback(callback);
    }


    private class TapTapCallback implements TapTapLoginCallback<LoginResponse> {
        @Override
        public void onSuccess(LoginResponse loginResponse) {
            // Goes on only when nobody is logged in or the current user is a guest; otherwise a
            // success is dropped and the flags and progress bar are left unchanged.
            if(!XDPlatform.isLoggedIn() || XDUser.getUser().isGuester()){
                XDPlatform.isIn3rdActivity = false;
                Log.e("登录成功", "TapTap");
                XDLoginService lservice = new XDLoginService();
                // Passes the token fields in this order: mac_key, kid, token_type, access_token,
                // mac_algorithm, then the literal "app".
                lservice.getTapTapUser(XDPlatform.getLis(), XDPlatform.getAppid(), loginResponse.token.mac_key, loginResponse.token.kid,loginResponse.token.token_type,loginResponse.token.access_token,loginResponse.token.mac_algorithm,"app");
            }
        }
        @Override
        public void onCancel() {
            XDPlatform.isIn3rdActivity = false;
            XDPlatform.dismissProgressBar();
            // Only the auto-login flow closes `XDViewActivity` and reports the cancel; otherwise
            // the view stays open and just the flags are reset.
            if(XDPlatform.autoLoginByTap){
                ActivityManager.getInstance().finishActivity(XDViewActivity.class);
                XDPlatform.getLis().onResult(Constants.XD_ACTION_RET_LOGIN_CANCEL,"");
            }
        }
        @Override
        public void onError(Throwable throwable) {
            XDPlatform.isIn3rdActivity = false;
            XDPlatform.dismissProgressBar();
            if(XDPlatform.autoLoginByTap){
                ActivityManager.getInstance().finishActivity(XDViewActivity.class);
                XDPlatform.getLis().onResult(Constants.XD_ACTION_RET_LOGIN_FAIL,"");
            }
        }
    }

    public interface BindCallback {
        void onResult(int errorCode, Object bindResult);
    }

    private class TapTapBindCallback implements TapTapLoginCallback<LoginResponse> {
        BindCallback callback;

        public TapTapBindCallback(BindCallback callback) {
            this.callback = callback;
        }

        /**
         * Reports code 0 with the whole `LoginResponse` as the result; the caller extracts the
         * token itself.
         */
        @Override
        public void onSuccess(com.taptap.sdk.LoginResponse loginResponse) {
            XDPlatform.dismissProgressBar();
            XDPlatform.isIn3rdActivity = false;
            // A null `BindCallback` is allowed; the flags are still cleared.
            if (callback != null) {
                callback.onResult(0, loginResponse);
            }
        }

        @Override
        public void onCancel() {
            XDPlatform.dismissProgressBar();
            XDPlatform.isIn3rdActivity = false;
            if (callback != null) {
                callback.onResult(-2, "");
            }
        }

        @Override
        public void onError(Throwable throwable) {
            XDPlatform.dismissProgressBar();
            XDPlatform.isIn3rdActivity = false;
            if (callback != null) {
                callback.onResult(-1, "");
            }
        }
    }

    /**
     * Hands the SDK the application context, not the given one, so a passed Activity is not held.
     */
    public static void init(Context context, String clientId) {
        TapTapSdk.sdkInitialize(context.getApplicationContext(), clientId);
        INSTANCE.callbackManager = CallBackManager.Factory.create();
    }

    public static void init(Context context, String clientId, String chanel, String version) {
        TapTapSdk.LoginSdkConfig config = new TapTapSdk.LoginSdkConfig();
        // Unlike the two-argument overload, this one enables `openEvsaNor` and records the channel
        // and game version.
        config.openEvsaNor = true;
        config.channel = chanel;
        config.gameVersion = version;
        TapTapSdk.sdkInitialize(context, clientId, config);
        INSTANCE.callbackManager = CallBackManager.Factory.create();
    }

    public static void setUser(final XDUser user) {
        if(user == null){
            return;
        }
        // Non-anonymous users wait for an asynchronous openid lookup before registration, while
        // anonymous users are registered at once with an empty openid.
        if (!user.isAnonymous()){
            getTapOpenId(new OnResultListener() {
                @Override
                public void onResult(int code, String result) {
                    String openId = user.getID();
                    String type = user.getSite();
                    // A failed lookup still registers the user, with an empty openid instead of
                    // the result.
                    if(code != 0){
                        TapTapSdk.setUser(openId,"",getLoginTypeByUser(type));
                    }else{
                        TapTapSdk.setUser(openId,result,getLoginTypeByUser(type));
                    }
                    EvsaNorUtil.setName(XDUser.getUserName());
                }
            });
        }else{
            TapTapSdk.setUser(user.getID(),"",getLoginTypeByUser(user.getSite()));
            EvsaNorUtil.setName(XDUser.getUserName());
        }
    }

    /**
     * Uses the cached profile's openid when it is non-empty and answers synchronously. Otherwise
     * it fetches a tap token, installs it and loads the profile. It reports 0 with the openid, or
     * -1 for an empty profile, a fetch error or a token that will not parse, and it passes through
     * the code and string from `TapBindHelper` unchanged.
     */
    private static void getTapOpenId(final OnResultListener onResultListener){
        com.taptap.sdk.Profile profile = com.taptap.sdk.Profile.getCurrentProfile();
        if(profile != null && profile.getOpenid() != null && profile.getOpenid().length() > 0){
            onResultListener.onResult(0,profile.getOpenid());
            return;
        }
        TapBindHelper.getTapToken(false, new OnResultListener() {
            @Override
            public void onResult(int code, String tapToken) {
                if(code == 0){
                    try {
                        // The new token must be current before the profile fetch, because that
                        // fetch reads the current token; this also replaces any earlier one.
                        AccessToken.setCurrentToken(new AccessToken(tapToken));
                        com.taptap.sdk.Profile.fetchProfileForCurrentAccessToken(new Api.ApiCallback<com.taptap.sdk.Profile>() {
                            @Override
                            public void onSuccess(com.taptap.sdk.Profile profile) {
                                if(profile != null && profile.getOpenid() != null && profile.getOpenid().length() > 0){
                                    String openId = profile.getOpenid();
                                    onResultListener.onResult(0,openId);
                                }else{
                                    onResultListener.onResult(-1,"");
                                }
                            }

                            @Override
                            public void onError(Throwable throwable) {
                                onResultListener.onResult(-1,"");
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                        onResultListener.onResult(-1,"");
                    }
                }else{
                    onResultListener.onResult(code,tapToken);
                }
            }
        });
    }

    /**
     * Maps a user's site string to a `LoginType`, for example "9" to TapTap and "7" to Custom, the
     * fallback for any unmatched value. A null site throws NullPointerException, because a string
     * switch calls `hashCode`.
     */
    private static LoginType getLoginTypeByUser(String type) {
        LoginType loginType = LoginType.Custom;
        switch (type) {
            case "9":
                loginType = LoginType.TapTap;
                break;
            case "8":
                loginType = LoginType.WeiXin;
                break;
            case "3":
                loginType = LoginType.QQ;
                break;
            case "":
                loginType = LoginType.Tourist;
                break;
            case "10":
                loginType = LoginType.Apple;
                break;
        }
        return loginType;
    }

    public static void forum(Activity activity,String url) {
        // The url is passed to the forum SDK as given.
        com.taptap.forum.TapTapSdk.openTapTapForum(activity,url);
    }
}
