/*
 * Public static facade that games call. The lifecycle, check and payment methods forward to
 * AntiAddictionCore, and the init overloads set the flags and platform interface that the core
 * reads. Results come back through AntiAddictionCallback as one of the CALLBACK_CODE_* values, and
 * the USER_TYPE_* values are compared against the account type of the current user.
 */
package com.taptap.antiaddiction.core;

import android.app.Activity;

import com.taptap.antiaddiction.uiinterface.AntiAddictionPlatformInter;
import com.taptap.antiaddiction.utils.LogUtil;

public class AntiAddictionKit {

    private static String ANTIADDICTION_BASE_URL = "https://api-sdk.vendor.example";

    /**
     * volatile because it is read both by the main-thread Handler and by the caller's thread in
     * onResume. The basic init resets it to false, so adult accounts are not counted in onResume
     * unless the four- or five-argument init passes true.
     */
    public static volatile boolean useAutoCall = true;
    /**
     * 是否使用SDK提供默认的防沉迷弹框提示
     */
    static boolean useAutoTip = true;

    /**
     * Set by the five-argument init; while it is null the core still sends callbacks but shows no
     * progress, tips or popups.
     */
    public static AntiAddictionPlatformInter antiAddictionPlatformInter;

    // ---------回调----------
    // ---------1、切换账号回调
    public static final int CALLBACK_CODE_SWITCH_ACCOUNT = 1000;
    // ---------2、更改身份信息回调
    public static final int CALLBACK_CODE_USER_TYPE_CHANGED = 1500;
    // ---------3、实名认证回调
    public static final int CALLBACK_CODE_REAL_NAME_SUCCESS = 1010;
    public static final int CALLBACK_CODE_REAL_NAME_FAIL = 1015;
    // ---------4、支付不受限
    public static final int CALLBACK_CODE_PAY_NO_LIMIT = 1020;
    // ---------5、支付受限（超过支付上限）
    public static final int CALLBACK_CODE_PAY_LIMIT = 1025;
    // ---------6、超过时间限制回调
    public static final int CALLBACK_CODE_TIME_LIMIT = 1030;
    public static final int CALLBACK_CODE_NIGHT_STRICT = 1050;
    // ---------7、防沉迷检测完毕（当天剩余时间足够）
    public static final int CALLBACK_CODE_CHECK_SUCCESS = 1040;
    // ---------8、窗口显示与关闭
    public static final int CALLBACK_CODE_AAK_WINDOW_SHOWN = 2000;
    public static final int CALLBACK_CODE_AAK_WINDOW_DISMISS = 2500;
    // ---------9、“防沉迷集成”回调
    public static final int CALLBACK_CODE_LOGIN_SUCCESS = 500;
    // ---------10、“防沉迷集成” 打开实名认证页面错误
    public static final int CALLBACK_CODE_OPEN_REAL_NAME = 1060;
    // ---------11、“防沉迷集成” token不存在
    public static final int CALLBACK_CODE_TOKEN_NOT_EXIST = 9999;

    public static final int CALLBACK_CODE_SUBMIT_PAY_SUCCESS = 3000;
    public static final int CALLBACK_CODE_SUBMIT_PAY_FAIL = 3500;
    //----------12、消息社交限制--------
    public static final int CALLBACK_CODE_CHAT_NO_LIMIT = 1080; //聊天不受限
    public static final int CALLBACK_CODE_CHAT_LIMIT = 1090; //聊天受限


    public static final int USER_TYPE_CHILD = 1; // 儿童
    public static final int USER_TYPE_TEEN = 2; // 少年
    public static final int USER_TYPE_YOUNG = 3; // 青年
    public static final int USER_TYPE_ADULT = 4; // 成人
    public static final int USER_TYPE_UNREALNAME = 5; //未实名
    public static final int USER_TYPE_UNKNOWN = 0;

    //本地常量定值
    private static final int TAP_TRANS_SYMBOL = 273;
    private static boolean isDebug = false;

    /**
     * A null activity returns without initialising anything. Each call resets useAutoCall to false
     * and useAutoTip to true, even though the core ignores repeated init; the longer overloads
     * chain through this one and then overwrite the flags, so their values win.
     */
    public static void init(Activity activity, AntiAddictionCallback callback) {
        if (activity == null) {
            return;
        }
        useAutoCall = false;
        useAutoTip = true;
        AntiAddictionCore.init(activity, ANTIADDICTION_BASE_URL, callback);
    }

    public static void init(Activity activity, AntiAddictionCallback callback, boolean isUseAutoTip) {
        init(activity, callback);
        useAutoTip = isUseAutoTip;
    }

    public static void init(Activity activity, AntiAddictionCallback callback, boolean isUseAutoTip, boolean isUseAutoCall) {
        init(activity, callback, isUseAutoTip);
        useAutoCall = isUseAutoCall;
    }

    /**
     * Each overload calls the shorter one first, so the platform interface is stored after
     * AntiAddictionCore.init has run, and it is assigned even when activity is null.
     */
    public static void init(Activity activity, AntiAddictionCallback callback, boolean isUseAutoTip, boolean isUseAutoCall, AntiAddictionPlatformInter antiAddictionPlatformInter) {
        init(activity, callback, isUseAutoTip, isUseAutoCall);
        AntiAddictionKit.antiAddictionPlatformInter = antiAddictionPlatformInter;
    }

    public static void authenticate(String name) {
        // Authenticates with an empty ID code.
        authenticate(name, "");
    }

    /**
     * 玩家姓名和身份证认证
     *
     * @param name 玩家姓名
     * @param code 玩家身份证
     */
    public static void authenticate(String name, String code) {
        AntiAddictionCore.authenticate(name, code);
    }

    public static void checkState() {
        AntiAddictionCore.checkState();
    }

    /**
     * 防沉迷对外开放的gameStarted接口。
     */
    public static void onResume() {
        AntiAddictionCore.onResume();
    }

    /**
     * 防沉迷对外开放的gameStoped接口。
     */
    public static void onStop() {
        AntiAddictionCore.onStop();
    }

    /**
     * 防沉迷对外开放的gameStarted接口。
     */
    public static void gameStarted() {
        // Identical to onResume, under the gameStarted name.
        AntiAddictionCore.onResume();
    }

    /**
     * 防沉迷对外开放的gameStoped接口。
     */
    public static void gameStoped() {
        // Identical to onStop, under the gameStoped name.
        AntiAddictionCore.onStop();
    }

    /**
     * Must be called before init to get HTTP body logging, because initSkynet checks isDebug only
     * while building the client; LogUtil follows the flag immediately.
     */
    public static void setDebug(boolean debug) {
        isDebug = debug;
        LogUtil.setIsDebug(debug);
    }

    public static boolean isDebug() {
        return isDebug;
    }


    /**
     * 防沉迷sdk对外接口： 获得SDKVersion
     *
     * @return 版本字符串
     */
    public static String getSdkVersion() {
        return AntiAddictionCore.getSdkVersion();
    }

    // -----------------------------------------------------------------------
    // ---------------------------------支付受限-------------------------------
    // -----------------------------------------------------------------------
    public static void checkPayLimit(int amount) {
        // The answer arrives asynchronously as a callback code, and exempt users get PAY_NO_LIMIT
        // right away.
        AntiAddictionCore.checkPayLimit(amount);
    }

    // -----------------------------------------------------------------------
    // ---------------------------------登出回调 注： for 防沉迷一体化-------------------------------
    // -----------------------------------------------------------------------

    /**
     * 防沉迷sdk对外接口：游戏SDK登出接口
     */
    public static void logout() {
        // Only logs out the time counter through CountTimeService; unlike authenticate, it does
        // not unbind it first.
        AntiAddictionCore.logout();
    }

    // ------------------------------------------------------------------------------
    // ---------------------------------支付结果上传防沉迷回调-------------------------------
    // -----------------------------------------------------------------------------
    public static void paySuccess(int amount) {
        AntiAddictionCore.paySuccess(amount);
    }

    // -----------------------------------------------------------------------
    // ---------------------------------防沉迷回调-------------------------------
    // -----------------------------------------------------------------------
    public interface AntiAddictionCallback {
        /**
         * 防沉迷结果回调
         *
         * @param code 回调标识
         * @param msg  回调msg
         */
        void onAntiAddictionResult(int code, String msg);
    }

}
