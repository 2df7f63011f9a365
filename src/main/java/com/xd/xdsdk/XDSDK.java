/*
 * Exposes the SDK as static methods that keep no state and pass each call to the matching static
 * method of XDCore, returning its result where there is one. Most methods keep the name and
 * argument order. initSDK moves screenOrientation to the end, and several calls are renamed:
 * userFeedback to openReport, openMobileVerifyView to openBindMobile, sendRealNameInfo to
 * setRealNameInfo and openProtocol to openUserProtocol. logout also logs out of AntiAddictionKit.
 * Outcomes go either to the XDCallback handed to setCallback or to an OnResultListener passed with
 * the call.
 */
package com.xd.xdsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.taptap.antiaddiction.core.AntiAddictionKit;

import java.util.Map;

import org.json.JSONObject;

public class XDSDK {

    /**
     * Nothing is kept in this class; the listener goes to XDCore.setCallback.
     */
    public static void setCallback(XDCallback xdCallback) {
        XDCore.setCallback(xdCallback);
    }

    /**
     * XDCore.initSDK takes screenOrientation after init, so this is not a plain pass-through of
     * the argument list; keep the reorder when either signature changes.
     */
    public static void initSDK(Activity activity, String appId, int screenOrientation, String merchant, String key, boolean init) {
        XDCore.initSDK(activity, appId, merchant, key, init, screenOrientation);
    }

    public static void login() {
        XDCore.login();
    }

    public static void autoLogin() {
        XDCore.autoLogin();
    }

    public static void taptapLogin() { XDCore.loginByTap(); }

    public static void guestLogin() {
        XDCore.loginByGuest();
    }

    public static void setRole(String userId, String roleName, String roleLevel) {
        XDCore.setRole(userId, roleName, roleLevel);
    }

    /**
     * This is the three-argument overload plus a region name, and each overload reaches its own
     * XDCore.setRole.
     */
    public static void setRole(String userId, String roleName, String roleLevel, String regionName) {
        XDCore.setRole(userId, roleName, roleLevel, regionName);
    }

    public static void clearRole() {
        XDCore.clearRole();
    }

    public static String getAccessToken() {
        return XDCore.getAccessToken();
    }

    public static boolean isLoggedIn() {
        return XDCore.isLoggedIn();
    }

    public static boolean openUserCenter() {
        return XDCore.openUserCenter();
    }

    public static boolean pay(Map<String, String> params) {
        return XDCore.pay(params);
    }

    /**
     * XDCore.logout runs first and AntiAddictionKit.logout second; calling XDCore.logout directly
     * would skip the anti-addiction logout.
     */
    public static void logout() {
        XDCore.logout();
        AntiAddictionKit.logout();
    }

    /**
     * The exit outcome goes to the given ExitCallback rather than to XDCallback.
     */
    public static void exit(ExitCallback exitCallback) {
        XDCore.exit(exitCallback);
    }

    public static String getSDKVersion() {
        return XDCore.getSDKVersion();
    }

    public static void hideGuest() {
        XDCore.hideGuest();
    }

    public static void hideWX() { XDCore.hideWX(); }

    public static void hideQQ() { XDCore.hideQQ(); }

    public static void showVC() { XDCore.showVC(); }

    public static void setQQWeb() { XDCore.setQQWeb();}

    public static void setWXWeb() { XDCore.setWXWeb();}

    public static void hideTapTap() { XDCore.hideTapTap();}

    public static void hideApple() { XDCore.hideApple();}

    public static void setLoginEntries(String[] btns) {
        XDCore.setLoginEntries(btns);
    }

    public static void userFeedback() {
        XDCore.openReport();
    }

    public static void setLevel(int level) { XDCore.setLevel(level);}

    public static void setServer(String serverName) { XDCore.setServer(serverName);}

    /**
     * onResume and onStop each pass the Activity to the XDCore method of the same name.
     */
    public static void onResume(Activity activity) {
        XDCore.onResume(activity);
    }

    public static void onStop(Activity activity) {
        XDCore.onStop(activity);
    }

    public static void openRealName() { XDCore.openRealName();}

    public static void openMobileVerifyView() { XDCore.openBindMobile();}

    public static void openUserBindView() { XDCore.openUserBindView();}

    public static void openRealNameAndPhoneView() { XDCore.openRealNameAndPhoneView();}

    /**
     * Forwards requestCode, resultCode and data to XDCore.onActivityResultData in the same order.
     */
    public static void onActivityResultData(int requestCode, int resultCode, Intent data){
        XDCore.onActivityResultData(requestCode, resultCode, data);
    }

    public static String getAdChannelName(Context context) {
        return XDCore.getAdChannelName(context);
    }

    public static void getCurrentTapToken(boolean needRefresh, OnResultListener callback) {
        XDCore.getCurrentTapToken(needRefresh,callback);
    }

    /**
     * Shorthand that passes needRefresh as false.
     */
    public static void getCurrentTapToken(OnResultListener callback) {
        XDCore.getCurrentTapToken(false,callback);
    }

    public static void getCurrentUserInfo( OnResultListener callback) {
        XDCore.getCurrentUserInfo(callback);
    }

    public static void getTapToken(OnResultListener callback) {
        XDCore.getTapToken(callback);
    }

    /**
     * validateTapToken and bindTapAccount both take the token as a JSONObject and hand it, with
     * the listener, to XDCore.
     */
    public static void validateTapToken(JSONObject tokenObj, OnResultListener callback) {
        XDCore.validateTapToken(tokenObj, callback);
    }

    public static void bindTapAccount(JSONObject tokenObj, OnResultListener callback) {
        XDCore.bindTapAccount(tokenObj, callback);
    }

    public static void openBindTapDialog( OnResultListener callback) {
        XDCore.openBindTapDialog(callback);
    }

    public static void openPrivacyDialog() {
        XDCore.openPrivacyDialog();
    }

    /**
     * The name changes here: this reaches XDCore.setRealNameInfo with name first, then idCard.
     */
    public static void sendRealNameInfo(String name, String idCard) { XDCore.setRealNameInfo(name, idCard);}

    public static void gameStarted() {
        XDCore.gameStarted();
    }

    public static void gameStoped() {
        XDCore.gameStoped();
    }

    public static void openUserMoment(String userId, String momentId) {
        XDCore.openUserMoment(userId, momentId);
    }

    /**
     * Forwards the int type to XDCore.openUserProtocol; no range check happens here.
     */
    public static void openProtocol(int type) { XDCore.openUserProtocol(type);}
}
