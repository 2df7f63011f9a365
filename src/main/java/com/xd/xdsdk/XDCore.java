/*
 * Static entry point through which a game sets up the SDK, logs users in and out, pays, and opens
 * account, real-name, bind and protocol screens, mostly by handing work to XDPlatform, XDUser and
 * helper classes. Results from these flows come back as integer codes through the private listener
 * lis. setCallback wraps lis so that each code is posted as a Message to mainHandler on the main
 * looper, where it becomes the matching XDCallback method plus any follow-up work. setCallback
 * must therefore run before initSDK, which fails without it. initSDK fetches per-app configuration
 * from the server and copies it into static fields whose getters the rest of the SDK reads;
 * isInited turns true only after that response parses without error.
 */
package com.xd.xdsdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.pingplusplus.android.Pingpp;
import com.taptap.antiaddiction.core.AntiAddictionKit;
import com.taptap.antiaddiction.uiinterface.AccountLimitTipEnum;
import com.taptap.antiaddiction.uiinterface.AntiAddictionPlatformInter;
import com.taptap.antiaddiction.uiinterface.StrictTypeEnum;
import com.taptap.antiaddiction.utils.LogUtil;
import com.taptap.sdk.TapTapSdk;
import com.tds.common.isc.IscServiceManager;
import com.xd.sdk.ActivityManager;
import com.xd.sdk.privacy.GameAuthDialog;
import com.xd.sdk.privacy.PrivacyData;
import com.xd.sdk.privacy.PrivacyDialog;
import com.xd.sdk.privacy.RealNameHelper;
import com.xd.sdk.ui.AccountLimitTip;
import com.xd.sdklib.helper.AdSdkUtill;
import com.xd.sdklib.helper.GuestId;
import com.xd.sdklib.helper.SpecialGameUtil;
import com.xd.sdklib.helper.EvsaNorUtil;
import com.xd.sdklib.helper.XDHTTPService;
import com.xd.sdklib.helper.XDLoginService;
import com.xd.sdklib.helper.XDNotification;
import com.xd.sdklib.helper.XDUser;
import com.xd.sdklib.helper.XDView;
import com.xd.sdklib.helper.XDViewActivity;
import com.xd.sdklib.helper.XDViewCore;
import com.xd.sdklib.helper.XDWebView;
import com.xd.sdklib.helper.api.IscXDSDKService;
import com.xd.sdklib.helper.api.QQAPIHelper;
import com.xd.sdklib.helper.api.TapBindHelper;
import com.xd.sdklib.helper.api.TapFriendsHelper;
import com.xd.sdklib.helper.api.TapMomentHelper;
import com.xd.sdklib.helper.api.TapTapAPIHelper;
import com.xd.sdklib.helper.api.WXAPIHelper;
import com.xd.sdklib.helper.http.JsonHttpResponseHandler;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All state lives in static fields, shared by the static API and by the instance from getInstance;
 * the few instance methods read and write the same statics.
 */
public class XDCore {
    private static final int REQUEST_EXTERNAL_STORAGE = 99;
    private static String[] PERMISSIONS_STORAGE = { android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE };

    /**
     * Set once by setCallback; a second call logs an error and keeps the first. While it is null,
     * mainHandler drops every message and initSDK stops with a failure.
     */
    private static XDCallback xdCallback;
    /**
     * Code sink used throughout this class and handed to XDPlatform, the login services and the
     * account tip. After setCallback it posts each code to mainHandler rather than calling the
     * game directly; it is null until then.
     */
    private static OnResultListener lis;
    /**
     * Stored by goonInitSDK on the UI thread during initSDK; until then it stays empty, so login
     * or pay requests made earlier carry an empty app id.
     */
    private static String appid = ""; //应用id
    private static boolean isAccountSwitch = false;
    private static boolean isPaying = false;
    /**
     * Becomes true only at the end of a successful appid_info parse, and both network failure
     * handlers reset it to false. initSDK can therefore be retried after a failed request but is
     * refused after a success.
     */
    private static boolean isInited = false; // init success flag
    /**
     * Only ever switched on, by setEmulatorPay; nothing in this class turns it off again.
     */
    private static boolean isAlipayEmulator = false; //模拟器支付
    private static EmulatorPayType emulatorPayType = EmulatorPayType.XD_EMULATOR_WITH_PAY;

    private static String wxAppId = "";
    private static String qqAppId = "";
    private static String taptapId = "";
    private static String pingppAppId = "";
    private static String alipayEname = "";
    private static String wxQrcodeAppid = "";
    private static String kfApp = "";
    private static String kfLink = "";
    private static String relationConfirmed = "";
    private static String evsanorAppid = "";

    /**
     * Defaults kept until the appid_info response supplies need_login_shiming,
     * need_charge_shiming, need_register_shiming and need_bind_mobile; a key missing from the
     * response leaves the current value.
     */
    private static int needLoginShiming = 2;
    private static int needChargeShiming = 1;
    private static int needRegisterShiming = 1;
    private static int needBindMobile = 0;
    /**
     * Filled from the url and lastUpdated fields of the contract_url object in the appid_info
     * response; both stay unset when that key is absent.
     */
    private static String privacyUrl = null;
    private static long privacyUrlTime = 0L;
    private static String appleClientId = null;
    private static boolean openCircleTest = false;

    private static boolean isBundleIdError = false;
    /**
     * Holder for getInstance; volatile so the double-checked lock publishes a fully built object
     * to other threads.
     */
    protected volatile static XDCore platform;
    /**
     * Each listener is kept until mainHandler receives the matching Tap token or Tap bind result;
     * each call to getTapToken or openBindTapDialog replaces the previous one.
     */
    private static OnResultListener tapTokenListener;
    private static OnResultListener tapBindListener;
    protected static boolean showWelcome = true;
    private String currentApp; //当前应用名
    private String currentServerName; //当前游戏区服名字
    private String currentSid; //当前登录账号对应的id
    /**
     * Passed to AntiAddictionKit.setDebug at the start of initSDK.
     */
    public static final boolean DEBUG_MODE = true;
    public static final String gameDisplayName;
    /****************************** 内部使用 ****************************************************/
    public static final String SOURCE = "";

    /**
     * openReport appends kfApp, as received from the server, to this base.
     */
    public static final String SERVICE_URL = "http://www.sdkvendor.example/service/form/";
    public static final String HOST = "http://www.sdkvendor.example";

    /**
     * initSDK requests its configuration from the v3 base at /sdk/appid_info with the app id sent
     * as client_id.
     */
    public static final String OAUTHHOST = "https://api-sdk.sdkvendor.example/v1";
    public static final String OAUTHHOST_V2 = "https://api-sdk.sdkvendor.example/v2";
    public static final String OAUTHHOST_V3 = "https://api-sdk.sdkvendor.example/v3";

    /**
     * Assigned in the static block below; gameNameClient and ucentWeb_src are built from it.
     */
    public static final String gameName;

    public static final String gameNameClient;

    public static final String ucentWeb_text;

    public static final String ucentWeb_src;

    public static final String ucentBbs_text;

    public static final String ucentBbs_src;

    /**
     * Protocol URLs filled from the privacy_agreement object of the appid_info response and opened
     * by openUserProtocol; a value that stays empty makes that call report failure.
     */
    private static String userProtocol = "";

    private static String gameProtocol = "";

    private static String privacyProtocol = "";

    /**
     * Each constant carries the integer the server sends as game_type, and setGameType matches on
     * toInt.
     */
    public enum XDGameType {
        XDGameTypeNormal(0),
        XDGameTypeMoment(1),
        XDGameTypeTapTap(2);

        int value;

        XDGameType(int aValue) {
            value = aValue;
        }

        public int toInt() {
            return value;
        }
    }

    /**
     * Chosen through setEmulatorPay or setEmulatorPayType; XD_EMULATOR_WITH_PAY is the default.
     */
    public enum EmulatorPayType {
        XD_EMULATOR_WITH_PAY,
        XD_EMULATOR_NO_PAY,
    }

    /**
     * Matches the value against the Moment and Normal constants and falls back to TapTap for
     * anything else, so 1 gives Moment, 0 gives Normal and an unknown value such as 5 gives
     * TapTap.
     */
    public static void setGameType(int aType) {
        if (aType == XDGameType.XDGameTypeMoment.toInt()) {
            mGametype = XDGameType.XDGameTypeMoment;
        } else if (aType == XDGameType.XDGameTypeNormal.toInt()) {
            mGametype = XDGameType.XDGameTypeNormal;
        } else {
            mGametype = XDGameType.XDGameTypeTapTap;
        }
    }

    static {
        // Runs when the class loads. Each display text is the display name with a suffix, and the
        // web address is built from gameName.
        gameName = "js";
        gameNameClient = gameName + "android";
        gameDisplayName = "将神";
        ucentWeb_text = gameDisplayName + "官网";
        ucentWeb_src = "http://" + gameName + ".sdkvendor.example/";
        ucentBbs_text = gameDisplayName + "论坛";
        ucentBbs_src = "http://bbs.sdkvendor.example/forum.php";
    }

    /**
     * TapTap until initSDK receives a game_type value.
     */
    public static XDGameType mGametype = XDGameType.XDGameTypeTapTap;

    public static final String TAG = XDCore.class.getSimpleName();

    /**
     * Holds the code slice that wxLogin last accepted, so a second delivery of the same
     * authorisation code is ignored.
     */
    private static String wxUntiRepeat = "";
    private boolean forceLogin = true; //默认强制登录
    /**
     * Prepends the same host literal that HOST holds. No separator is added, so siteString must
     * supply its own leading slash.
     */
    public static String getSiteURL(String siteString) {
        return "http://www.sdkvendor.example" + siteString;
    }

    /**
     * Also called from the appid_info handler, where an empty stored id then hides the WX login
     * entry.
     */
    public static void setWXAppId(String v) {
        wxAppId = v;
    }

    public static String getWXAppId() {
        return wxAppId;
    }

    public static String getQqAppId() {
        return qqAppId;
    }

    public static void setQqAppId(String qqAppId) {
        XDCore.qqAppId = qqAppId;
    }

    public static String getTaptapId() {
        return taptapId;
    }

    public static void setTaptapId(String taptapId) {
        XDCore.taptapId = taptapId;
    }

    public static String getPingppAppId() {
        return pingppAppId;
    }

    public static void setPingppAppId(String pingppAppId) {
        XDCore.pingppAppId = pingppAppId;
    }

    public static void setAppleClientId(String appleClientId) {
        XDCore.appleClientId = appleClientId;
    }

    public static String getAppleClientId() {
        return appleClientId;
    }

    public static void setPrivacyProtocol(String privacyProtocol) {
        XDCore.privacyProtocol = privacyProtocol;
    }

    public static String getPrivacyProtocol() {
        return privacyProtocol;
    }

    public static void setGameProtocol(String gameProtocol) {
        XDCore.gameProtocol = gameProtocol;
    }

    public static String getGameProtocol() {
        return gameProtocol;
    }

    public static void setUserProtocol(String userProtocol) {
        XDCore.userProtocol = userProtocol;
    }

    public static String getUserProtocol() {
        return userProtocol;
    }

    public static String getAlipayEname() {
        return alipayEname;
    }

    public static void setAlipayEname(String alipayEname) {
        XDCore.alipayEname = alipayEname;
    }

    public static String getWxQrcodeAppid() {
        return wxQrcodeAppid;
    }

    public static void setWxQrcodeAppid(String wxQrcodeAppid) {
        XDCore.wxQrcodeAppid = wxQrcodeAppid;
    }

    protected static String getKfApp() {
        return kfApp;
    }

    protected static void setKfApp(String kfApp) {
        XDCore.kfApp = kfApp;
    }

    public static String getKfLink() {
        return kfLink;
    }

    public static void setKfLink(String kfLink) {
        XDCore.kfLink = kfLink;
    }

    public static String getEvsanorAppid() {
        return evsanorAppid;
    }

    public static void setEvsanorAppid(String evsanorAppid) {
        XDCore.evsanorAppid = evsanorAppid;
    }

    public static int getNeedLoginShiming() {
        return needLoginShiming;
    }

    public static void setNeedLoginShiming(int needLoginShiming) {
        XDCore.needLoginShiming = needLoginShiming;
    }

    public static int getNeedChargeShiming() {
        return needChargeShiming;
    }

    public static void setNeedChargeShiming(int needChargeShiming) {
        XDCore.needChargeShiming = needChargeShiming;
    }

    public static int getNeedRegisterShiming() {
        return needRegisterShiming;
    }

    public static void setNeedRegisterShiming(int needRegisterShiming) {
        XDCore.needRegisterShiming = needRegisterShiming;
    }

    public static int getNeedBindMobile() {
        return needBindMobile;
    }

    public static void setNeedBindMobile(int needBindMobile) {
        XDCore.needBindMobile = needBindMobile;
    }

    public static void setPrivacyUrl(String privacyUrl) {
        XDCore.privacyUrl = privacyUrl;
    }

    public static String getPrivacyUrl() {
        return privacyUrl;
    }

    public static long getPrivacyUrlTime() {
        return privacyUrlTime;
    }

    public static void setPrivacyUrlTime(long privacyUrlTime) {
        XDCore.privacyUrlTime = privacyUrlTime;
    }

    public static boolean isInited() {

        return isInited;
    }

    /**
     * Reports a payment in progress whenever XDPlatform's progress dialog is showing, whatever
     * opened that dialog; pay refuses to start while this is true.
     */
    public static boolean isPaying() {
        return XDPlatform.getInstance().isProgressDialogShowing();
    }

    /**
     * Double-checked locking: the first test skips the lock once the instance exists, and the
     * second test inside the lock stops two threads that both saw null from each creating an
     * instance.
     */
    public static XDCore getInstance() {
        if (platform == null) {
            synchronized (XDCore.class) {
                if (platform == null)
                    platform = new XDCore();
            }
        }
        return platform;
    }


    /**
     * @return the relationConfirmed
     */
    public static String getRelationConfirmed() {
        return relationConfirmed;
    }

    /**
     * @param relationConfirmed the relationConfirmed to set
     */
    public static void setRelationConfirmed(String relationConfirmed) {
        XDCore.relationConfirmed = relationConfirmed;
    }

    public static void setOpenCircleTest(boolean openCircleTest) {
        XDCore.openCircleTest = openCircleTest;
    }

    public static boolean isOpenCircleTest() {
        return XDCore.openCircleTest;
    }
    /**
     * isLogining is set before switching threads because mainHandler accepts a login success code
     * only while it is true. On the UI thread, isAutoLogin is set after initFlags runs.
     */
    static void autoLogin() {
        XDPlatform.isLogining = true;
        XDPlatform.getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {

                XDPlatform.initFlags();
                XDPlatform.isAutoLogin = true;
                XDPlatform.getInstance().checkLoginUser();
            }
        });
    }

    /**
     * Unlike autoLogin this runs on the caller's thread. autoLoginByTap stays set until
     * mainHandler receives the Tap token result, which clears it.
     */
    static void loginByTap() {
        XDPlatform.isLogining = true;
        XDPlatform.initFlags();
        XDPlatform.autoLoginByTap = true;
        XDViewActivity.invokeTapLogin(XDPlatform.getActivity());
    }

    /**
     * An empty stored guest id means none exists yet, so a new guest user is requested from the
     * server with the platform listener; otherwise the stored id is checked through XDPlatform.
     */
    static void loginByGuest() {
        XDPlatform.isLogining = true;
        XDPlatform.initFlags();
        GuestId gid = new GuestId(XDPlatform.getActivity(), XDPlatform.getAppid());
        String guestId = gid.getGuestId();
        if (guestId.equals("")) {
            XDLoginService bLoginService = new XDLoginService();
            bLoginService.getGuestUser(XDPlatform.getLis(), XDPlatform.getAppid());
        } else
            XDPlatform.getInstance().checkGuester(guestId);
    }

    public static boolean isLogined() {
        return XDUser.hasLoginSuccess();
    }

    /**
     * Overload that stores the listener itself; only the public setCallback below calls it.
     */
    private static void setCallback(OnResultListener lis) {
        XDCore.lis = lis;
    }

    /**
     * Wraps lis so every result code is posted to mainHandler as a Message, with what set to the
     * code and obj to the text. This moves delivery to the main thread no matter which thread
     * produced the result.
     */
    public static void setCallback(XDCallback xdCallback) {
        if (XDCore.xdCallback != null) {
            Log.e(TAG, "已经设置过callback。");
        } else {
            setCallback(new OnResultListener() {

                @Override
                public void onResult(int retCode, String results) {
                    Message message = new Message();
                    message.what = retCode;
                    message.obj = results;
                    mainHandler.sendMessage(message);
                }
            });
            XDCore.xdCallback = xdCallback;
        }
    }

    /**
     * Runs on the main looper and turns each result code into the XDCallback method of the same
     * meaning. Messages that arrive before setCallback, or that carry an unlisted code, are
     * dropped. Cases that end with break and cases that return have the same effect, since nothing
     * follows the switch.
     */
    public static Handler mainHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            if (xdCallback == null) {
                return;
            }

            switch (msg.what) {
                // The game is told first. The ISC service is then registered, and the moment and
                // friends helpers are set up with the TapTap client id and the WX and QQ ids that
                // the appid_info response has just stored.
                case Constants.XD_ACTION_RET_INIT_SUCCESS:
                    xdCallback.onInitSucceed();
                    IscServiceManager.register(IscXDSDKService.class);
                    TapMomentHelper.initSdk(XDPlatform.getActivity(), TapTapSdk.getClientId());
                    TapFriendsHelper.init(XDPlatform.getActivity(), getWXAppId(), getQqAppId());
                    break;
                case Constants.XD_ACTION_RET_INIT_FAIL:
                    String initErrorMessage;
                    // An init failure that carries no message text is given a fixed default text.
                    if (msg.obj == null) {
                        initErrorMessage = "未知错误";
                    } else {
                        initErrorMessage = (String) msg.obj;
                    }
                    xdCallback.onInitFailed(initErrorMessage);
                    break;
                case Constants.XD_ACTION_RET_LOGIN_SUCCESS://login success
                    Log.d(TAG, " game login success");
                    // A success code that arrives while no login is running is ignored. Clearing
                    // isLogining at the end means each started login yields at most one
                    // onLoginSucceed.
                    if (XDPlatform.isLogining) {
                        XDUser.getUser().setLoginSuccess(true);
                        if (XDPlatform.getInstance().isEnableEvsanor()) {
                            TapTapAPIHelper.setUser(XDUser.getUser());
                        }


                        // Ad reporting runs only when initSDK enabled it because the ad SDK
                        // returned a channel. The login event is sent with code 19 and the user
                        // id, then a register event with an account type.
                        if (XDPlatform.getInstance().isEnableAdAction()) {
                            JSONObject data = new JSONObject();
                            try {
                                data.put("userUniqueId", XDUser.getUser().getID());

                                //登录成功上报
                                AdSdkUtill.sendEvent(19, data.toString());

                                //注册成功上报
                                String userType  = "Guest";
                                // Maps the user's site code to the account type sent with the
                                // register event: site "9" gives "TapTap" and "8" gives "WeiXin",
                                // and any code not listed keeps "Guest".
                                switch (XDUser.getUser().getSite()) {
                                    case "1":
                                        userType = "XinDong";
                                        break;
                                    case "9":
                                        userType = "TapTap";
                                        break;
                                    case "8":
                                        userType = "WeiXin";
                                        break;
                                    case "3":
                                        userType = "QQ";
                                        break;
                                    case "0":
                                        userType = "VC";
                                        break;
                                }
                                AdSdkUtill.sendRegisterEventWithUniqueId(XDPlatform.getActivity(), XDUser.getUser().getID(), userType);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // 防沉迷，游戏登录接口
                        AntiAddictionKit.gameStarted();
                        // The anti-addiction kit has already been told the game started when the
                        // game receives its token below.
                        Log.d(TAG, " =============game login success=============");
                        xdCallback.onLoginSucceed(XDUser.getUser().getToken());
                        XDPlatform.isLogining = false;
                    }

                    break;
                case Constants.XD_PAYRESULT_SUCCESS://pay success
                    xdCallback.onPayCompleted();
                    break;
                case Constants.XD_PAYRESULT_FAIL://pay failed
                    xdCallback.onPayFailed((String) msg.obj);
                    break;
                case Constants.XD_PAYRESULT_CANCEL:
                    xdCallback.onPayCanceled();
                    break;
                // A cancel clears every login state in turn: the flag, the anti-addiction session,
                // the stored user and then the platform session. The platform logout's done
                // callback is empty, so no logout code follows a cancel, and an exception from it
                // is only printed.
                case Constants.XD_ACTION_RET_LOGIN_CANCEL:
                    //login canceled
                    XDPlatform.isLogining = false;
                    xdCallback.onLoginCanceled();
                    AntiAddictionKit.logout();
                    XDUser.logout();
                    try {
                        XDPlatform.getInstance().logout(new XDNotification.Logout() {

                            @Override
                            public void done() {

                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                // A failed login reports the message text to the game first and then clears the
                // login flag.
                case Constants.XD_ACTION_RET_LOGIN_FAIL:
                    //login failed
                    xdCallback.onLoginFailed((String) msg.obj);
                    XDPlatform.isLogining = false;
                    return;
                // Logout success and logout failure are handled alike: in both the game receives
                // onLogoutSucceed and the countdown popup is dismissed as an account switch.
                case Constants.XD_ACTION_RET_LOGOUT_SUCCESS: //logout success
                    //防沉迷，登出接口
                    AntiAddictionKit.logout();
                    xdCallback.onLogoutSucceed();
                    XDPlatform.dismissCountTimePop(true);
                    return;
                case Constants.XD_ACTION_RET_LOGOUT_FAIL:
                    AntiAddictionKit.logout();
                    xdCallback.onLogoutSucceed();
                    XDPlatform.dismissCountTimePop(true);
                    return;
                // The countdown popup is dismissed as on a login state change before the game
                // hears of the real-name success.
                case Constants.XD_ACTION_RET_REALNAME_SUCCESS://real name succeed
                    XDPlatform.dismissCountTimePopByLoginStateChange();
                    xdCallback.onRealNameSucceed();
                    return;
                case Constants.XD_ACTION_RET_REALNAME_FAILED://realname failed
                    xdCallback.onRealNameFailed((String) msg.obj);
                    return;
                // Both bind outcomes clear isNeedBindCallback, which openUserBindView sets before
                // showing the bind screen.
                case Constants.XD_ACTION_GUEST_BIND_FAILED://游客绑定失败
                    // 通知绑定状态改变
                    XDPlatform.isNeedBindCallback = false;
                    xdCallback.onGuestBindFailed((String) msg.obj);
                    return;
                case Constants.XD_ACTION_GUEST_BIND_SUCCESS://游客绑定成功回调
                    XDPlatform.isNeedBindCallback = false;
                    XDPlatform.dismissCountTimePopByLoginStateChange();
                    xdCallback.onGuestBindSucceed(XDUser.getUser().getToken());
                    return;
                // The message text is a JSON object whose code and result fields go to the
                // listener stored by openBindTapDialog. Text that is not valid JSON, or has no
                // integer code, is only printed and the listener is not called; without a listener
                // the result is dropped.
                case Constants.XD_ACTION_BIND_TAP_RESULT:
                    if (tapBindListener != null) {
                        try {
                            JSONObject object = new JSONObject((String) msg.obj);
                            tapBindListener.onResult(object.getInt("code"), object.optString("result"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    return;
                // Same JSON shape as 30, forwarded to the listener registered by getTapToken; the
                // token flow ends here.
                case Constants.XD_ACTION_GET_TAP_TOKEN_RESULT:
                    // autoLoginByTap is cleared here, before the listener runs and even when none
                    // is stored, which ends the mode that getTapToken or loginByTap turned on.
                    XDPlatform.autoLoginByTap = false;
                    if (tapTokenListener != null) {
                        try {
                            JSONObject object = new JSONObject((String) msg.obj);
                            tapTokenListener.onResult(object.getInt("code"), object.optString("result"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    return;
                case Constants.XD_ACTION_AGREE_PROTOCOL://协议同意回调
                    xdCallback.onProtocolAgreed();
                    return;
                // Both open-protocol codes are posted by openUserProtocol.
                case Constants.XD_ACTION_OPEN_PROTOCOL_SUCCESS:
                    xdCallback.onProtocolOpenSucceed();
                    return;
                case Constants.XD_ACTION_OPEN_PROTOCOL_FAIL:
                    xdCallback.onProtocolOpenFailed((String) msg.obj);
                    return;
                default:
                    break;
            }
        }

    };


    /**
     * Returns the id stored during initSDK, or an empty string before that.
     */
    public String getAppId() {
        return appid;
    }


    /**
     * Deduplicates by the six characters at positions 3 to 8 of the code. For the code
     * "0123456789ab" the slice is "345678"; when it equals the last accepted slice the call
     * returns without a request. The code must therefore be at least nine characters long.
     */
    public void wxLogin(String code, String rfToken) {
        XDLoginService bLoginService = new XDLoginService();
        String codetmp = code.substring(3, 9);
        if (codetmp.equals(wxUntiRepeat)) {
            return;
        } else {
            wxUntiRepeat = codetmp;
        }
        bLoginService.getWXUser(lis, appid, code, rfToken);
    }

    /**
     * Sends the token, code, name and mail to the login service with the stored app id; the result
     * comes back through lis.
     */
    public void appleLogin(String token, String code, String name, String mail) {
        XDLoginService bLoginService = new XDLoginService();
        bLoginService.getAppleUser(lis, XDCore.appid, token, code, name, mail);
    }

    public void qqLogin(String accessToken, String openId, String expiresTime) {
        XDLoginService bLoginService = new XDLoginService();
        bLoginService.getQQUser(lis, appid, openId, accessToken, expiresTime);
    }

    /**
     * Forwards with a null channel and version and EvsaNor disabled. The cvalue and apkversion
     * arguments passed here do not reach the static initSDK.
     */
    public void initSDK(Activity activity, String appId, String cvalue, String apkversion, int orientation) {
        initSDK(activity, appId, null,  null, false, orientation);

    }

    /**
     * Order of work: refuse a second init, set up the anti-addiction kit, check the callback and
     * app id, start the ad SDK, then on the UI thread configure XDPlatform and request appid_info.
     * The game learns the outcome only through INIT_SUCCESS or INIT_FAIL on its callback. The
     * anti-addiction kit is set up before the checks, so that setup runs even when a check then
     * fails.
     */
    @SuppressLint("InlinedApi")
    /**
     * @param activity      当前Activity
     * @param appid         分配的appId
     * @param cvalue        渠道号
     * @param apkversion    版本号
     * @param evsanorEnable   是否开启taptap统计
     * @param aOrientation  横竖屏
     */
    public static void initSDK(Activity activity, final String appid, String cvalue, String apkversion, boolean evsanorEnable, int aOrientation) {
        if (isInited) {
            Log.e(TAG, "已经进行过初始化");
            return;
        }

        AntiAddictionKit.setDebug(DEBUG_MODE);
        AntiAddictionKit.init(activity, new AntiAddictionKit.AntiAddictionCallback() {
            @Override
            public void onAntiAddictionResult(int resultCode, String msg) {
                Log.d(TAG, "========get antiResult resultCode = " + resultCode + " msg=" + msg + " ========");
                // Only the kit's login-success code is used. It becomes the SDK's own login
                // success code, which mainHandler accepts only while a login is running.
                if (resultCode == AntiAddictionKit.CALLBACK_CODE_LOGIN_SUCCESS) {
                    Log.d(TAG, "============get antiResult Login Success========");
                    lis.onResult(Constants.XD_ACTION_RET_LOGIN_SUCCESS, "");
                }
            }
        }, true, true, new AntiAddictionPlatformInter() {
            @Override
            public void showCountTimePop(String state, String message, int leftTime, int popUpTime) {
                XDPlatform.showCountTimePop(message, state, leftTime, popUpTime);
            }

            @Override
            public void dismissCountTimePop(boolean isSwitchAccount) {
                XDPlatform.dismissCountTimePop(isSwitchAccount);
            }

            @Override
            public boolean hasTipDialogShow() {
                return false;
            }

            @Override
            public void dismissProgress() {

            }

            @Override
            public void dismissCountTimePopByLoginStateChange() {

            }

            @Override
            public void showAuthTipProgress() {

            }

            @Override
            public void openRealNameAndPhoneDialog(int num, com.taptap.antiaddiction.OnResultListener onResultListener) {
            }

            @Override
            public void showAccountTip(AccountLimitTipEnum accountLimitTipEnum, StrictTypeEnum strictTypeEnum, String title, String content, com.taptap.antiaddiction.OnResultListener onResultListener) {
                /*do nothing*/
            }

            @Override
            public void showAccountTip(int i, String s) {
                /*do nothing*/
            }

            @Override
            public void showAccountLimitTip(AccountLimitTipEnum accountLimitTipEnum, String title, String content, com.taptap.antiaddiction.OnResultListener onResultListener, int remainTime, boolean isStrict) {
                /*do nothing*/
            }

            // Maps the kit's state to a tip code. The first two checks are separate ifs, and the
            // else-if chain below tests other states, so STATE_PAY_LIMIT ends as 6 and
            // STATE_CHILD_ENTER_STRICT as 4. A state that none of the checks names leaves -1, and
            // no tip is shown.
            @Override
            public void showAccountLimitTip(AccountLimitTipEnum stateEnum, String title, String enetertitle, int strategyMain, com.taptap.antiaddiction.OnResultListener listener) {
                int code = -1;
                if(stateEnum == AccountLimitTipEnum.STATE_PAY_LIMIT){
                    code = 6;
                }
                if(stateEnum == AccountLimitTipEnum.STATE_CHILD_ENTER_STRICT) {
                    code = 4;
                }
                if (stateEnum == AccountLimitTipEnum.STATE_ENTER_LIMIT) {
                    code = 1;
                } else if (stateEnum == AccountLimitTipEnum.STATE_ENTER_NO_LIMIT) {
                    code = 0;
                }else if (stateEnum == AccountLimitTipEnum.STATE_CHILD_ENTER_NO_LIMIT) {
                    code = 7;
                }else if (stateEnum == AccountLimitTipEnum.STATE_CHILD_QUIT_TIP) {
                    code = 5;
                }else if (stateEnum == AccountLimitTipEnum.STATE_QUIT_TIP) {
                    code = 2; // 若实名弹窗正在显示，则设为不可关闭并返回
                    if (GameAuthDialog.currentIsShowing()) {
                        GameAuthDialog.setCloseUnable();
                        return;
                    }
                }

                if (code != -1) {
                    // 可以给外部如果在角色绑定登录态，或游戏登录态，则不再展示实名认证弹窗(只在code为0时)
                    XDUser loginedUser = XDUser.getUser();
                    // Only the no-limit entry state (code 0) is skipped for a logged-in user;
                    // every other mapped code is shown even when logged in.
                    if (loginedUser != null && loginedUser.isLoginSuccess() && stateEnum == AccountLimitTipEnum.STATE_ENTER_NO_LIMIT) {
                        return;
                    }
                    // The tip receives lis as its result listener, so any code it reports reaches
                    // the game through mainHandler.
                    AccountLimitTip.showAccountLimitTip(code, title, enetertitle, lis, strategyMain);
                }
            }

        });
        LogUtil.logd("devtag", "initSDK");

        // xdCallback and lis are set together by setCallback, so here lis is normally null as well
        // and the failure is only logged.
        if (xdCallback == null) {
            if (lis != null) {
                lis.onResult(Constants.XD_ACTION_RET_INIT_FAIL, "没有设置callback");
            }
            Log.e(TAG, "没有设置callback");
            return;
        }
        // These two checks test the appid argument, not the stored field, which stays empty until
        // goonInitSDK runs.
        if (appid == null) {
            lis.onResult(Constants.XD_ACTION_RET_INIT_FAIL, "没有设置appID");
            Log.e(TAG, "没有设置appID");
            return;
        }
        if (appid.isEmpty()) {
            lis.onResult(Constants.XD_ACTION_RET_INIT_FAIL, "appID不能为空");
            Log.e(TAG, "appID不能为空");
            return;
        }

        // A non-null channel from the ad SDK both turns on ad reporting and takes the place of the
        // cvalue argument.
        String channelWithAD = AdSdkUtill.initAdSdk(activity, appid);
        if (channelWithAD != null) {
            // 广告SDK返回了渠道，开启广告上报
            XDPlatform.getInstance().setEnableAdAction(true);
        } else {
            // 否则使用传入的channel
            channelWithAD = cvalue;
        }

        // EvsaNor needs both channel and version. With evsanorEnable false, a null channel or version
        // is accepted.
        if (evsanorEnable && (channelWithAD == null || apkversion == null)) {
            lis.onResult(Constants.XD_ACTION_RET_INIT_FAIL, "channel 或 version 不能为空");
            Log.e(TAG, "channel 或 version 不能为空");
            return;
        }
        // Registered before the UI-thread work, so the resume hook is in place by the time
        // XDPlatform holds the activity.
        setActivityCallback(activity);
        final String finalValidChannel = channelWithAD;
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                XDPlatform.initFlags();
                // XDPlatform receives lis and the app id, then the activity, before its instance
                // is created below.
                XDPlatform.set(lis, appid);
                XDPlatform.setActivity(activity);

                // Orientation 0 locks the activity to sensor landscape and any other value to
                // sensor portrait; XDPlatform is given the same choice as a boolean.
                if (aOrientation == 0) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                } else {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                }
                XDPlatform.getInstance(activity, aOrientation == 0);
                goonInitSDK(appid, aOrientation);
                Pingpp.DEBUG = true;
                // The progress bar covers the request and is dismissed on success and on both
                // failure paths.
                XDPlatform.showProgressBar(ActivityManager.getInstance().currentActivity());
                XDHTTPService.get(OAUTHHOST_V3 + "/sdk/appid_info?client_id=" + appid, null, new JsonHttpResponseHandler() {

                    @Override
                    public void onSuccess(JSONObject response) {
                        // Each optional key is copied only when present and when its string form
                        // is not "null", so a missing key leaves the earlier or default value in
                        // place.
                        XDPlatform.dismissProgressBar();
                        try {

                            if (response.has("pingpp_appid")) {
                                if (!response.getString("pingpp_appid").equals("null")) {
                                    XDCore.setPingppAppId(response.getString("pingpp_appid"));
                                }
                            }


                            // The emptiness check runs only after a non-"null" value was stored,
                            // so an empty wx_appid hides the WX login entry.
                            if (response.has("wx_appid")) {
                                if (!response.getString("wx_appid").equals("null")) {
                                    XDCore.setWXAppId(response.getString("wx_appid"));
                                    if (TextUtils.isEmpty(getWXAppId())) {
                                        XDCore.hideWX();
                                    }
                                }
                            }

                            // A qq_appid of "0" is handled like a missing value, and an empty one
                            // hides the QQ login entry.
                            if (response.has("qq_appid")) {
                                if (!response.getString("qq_appid").equals("null") && !response.getString("qq_appid").equals("0")) {
                                    XDCore.setQqAppId(response.getString("qq_appid"));
                                    if (TextUtils.isEmpty(getQqAppId())) {
                                        XDCore.hideQQ();
                                    }
                                }
                            }

                            if (response.has("alipay_ename")) {
                                if (!response.getString("alipay_ename").equals("null")) {
                                    XDCore.setAlipayEname(response.getString("alipay_ename"));
                                }
                            }

                            if (response.has("wx_qrcode_appid")) {
                                if (!response.getString("wx_qrcode_appid").equals("null")) {
                                    XDCore.setWxQrcodeAppid(response.getString("wx_qrcode_appid"));
                                }
                            }

                            if (response.has("kf_app")) {
                                if (!response.getString("kf_app").equals("null")) {
                                    XDCore.setKfApp(response.getString("kf_app"));
                                }
                            }

                            if (response.has("relation_confirmed")) {
                                if (!response.getString("relation_confirmed").equals("null")) {
                                    XDCore.setRelationConfirmed(response.getString("relation_confirmed"));
                                }
                            }
                            if (response.has("taptap_client_id")) {
                                if (!response.getString("taptap_client_id").equals("null")) {
                                    XDCore.setTaptapId(response.getString("taptap_client_id"));
                                }
                            }
                            if (response.has("kefu_link")) {
                                if (!response.getString("kefu_link").equals("null")) {
                                    XDCore.setKfLink(response.getString("kefu_link"));
                                }
                            }


                            if (response.has("need_login_shiming")) {
                                // getInt throws if the value is not numeric. That aborts the rest
                                // of this parsing block and ends in the catch below, which reports
                                // the failure and leaves init undone.
                                XDCore.setNeedLoginShiming(response.getInt("need_login_shiming"));
                            }

                            // The remaining integer keys follow the same rule: a non-numeric value
                            // aborts parsing at that key.
                            if (response.has("need_charge_shiming")) {
                                XDCore.setNeedChargeShiming(response.getInt("need_charge_shiming"));
                            }
                            if (response.has("need_register_shiming")) {
                                XDCore.setNeedRegisterShiming(response.getInt("need_register_shiming"));
                            }
                            if (response.has("need_bind_mobile")) {
                                XDCore.setNeedBindMobile(response.getInt("need_bind_mobile"));
                            }

                            if (response.has("apple_client_id")) {
                                XDCore.setAppleClientId(response.optString("apple_client_id", null));
                            }

                            // contract_url must be an object that holds both url and lastUpdated;
                            // if either is missing, the exception path reports init failure.
                            if (response.has("contract_url")) {
                                JSONObject temp = response.getJSONObject("contract_url");
                                XDCore.setPrivacyUrl(temp.getString("url"));
                                XDCore.setPrivacyUrlTime(temp.getLong("lastUpdated"));
                            }

                            if (response.has("game_type")) {
                                XDCore.setGameType(response.getInt("game_type"));
                            }

                            // Anti-addiction is enabled only when anti_addiction equals 1; any
                            // other integer disables it.
                            if (response.has("anti_addiction")) {
                                XDPlatform.getInstance().setEnableAntiAddiction(response.getInt("anti_addiction") == 1);
                            }

                            // EvsaNor is enabled only when the game asked for it and the server
                            // returned a non-empty, non-"null" evsanor_appid. In that case TapTap is
                            // initialised with channel and version.
                            if (evsanorEnable && response.has("evsanor_appid")
                                    && !response.getString("evsanor_appid").equals("null") && !response.getString("evsanor_appid").equals("")) {
                                XDPlatform.getInstance().setEnableEvsanor(true);
                                XDCore.setEvsanorAppid(response.getString("evsanor_appid"));
                                TapTapAPIHelper.init(XDPlatform._context, XDCore.getTaptapId(), finalValidChannel, apkversion);
                            } else {
                                XDPlatform.getInstance().setEnableEvsanor(false);
                            }

                            if (response.has("privacy_agreement")) {
                                JSONObject temp = response.getJSONObject("privacy_agreement");
                                if (temp.has("user_protocol")) {
                                    XDCore.setUserProtocol(temp.getString("user_protocol"));
                                }
                                if (temp.has("game_protocol")) {
                                    XDCore.setGameProtocol(temp.getString("game_protocol"));
                                }
                                if (temp.has("privacy_protocol")) {
                                    XDCore.setPrivacyProtocol(temp.getString("privacy_protocol"));
                                }
                            }

                        } catch (Exception e) {
                            // Any parsing exception reports INIT_FAIL with its message and returns
                            // before the helpers below are set up and before isInited is set, so
                            // initSDK can be called again.
                            lis.onResult(Constants.XD_ACTION_RET_INIT_FAIL, e.getMessage());
                            return;
                        }

                        // The WX and QQ helpers are set up even when their ids stayed empty.
                        WXAPIHelper.init(XDPlatform._context, XDCore.getWXAppId());
                        QQAPIHelper.init(XDPlatform._context, XDCore.getQqAppId());
                        // 判断，如果tapdbAppId不为空，则不通过该方式调用初始化
                        if (getEvsanorAppid() == null || getEvsanorAppid().trim().length() == 0) {
                            // evsanorAppid is stored only in the EvsaNor branch above, which has
                            // already set up TapTapAPIHelper with channel and version, so this
                            // plain setup runs only when that branch did not.
                            TapTapAPIHelper.init(XDPlatform._context, XDCore.getTaptapId());
                        }

                        // The top of initSDK refuses once isInited is true, so this else branch is
                        // reached only when another init call finished between that check and this
                        // response.
                        if (!isInited) { //init success, set isInited true
                            lis.onResult(Constants.XD_ACTION_RET_INIT_SUCCESS, "");
                            isInited = true;
                        } else {
                            lis.onResult(Constants.XD_ACTION_RET_INIT_FAIL, "内部错误");
                        }

                    }

                    @Override
                    public void onFailure(Throwable e) {
                        XDPlatform.dismissProgressBar();
                        lis.onResult(Constants.XD_ACTION_RET_INIT_FAIL, e.getMessage());
                        Toast.makeText(XDPlatform._context, "网络连接失败，请稍后再试", Toast.LENGTH_SHORT).show();
                        isInited = false;
                    }

                    @Override
                    public void onFailure(Throwable e, JSONObject errorResponse) {
                        XDPlatform.dismissProgressBar();
                        lis.onResult(Constants.XD_ACTION_RET_INIT_FAIL, e.getMessage());
                        isInited = false;
                    }
                });
            }
        });
    }

    /**
     * The single watcher registered by setActivityCallback, kept so that the next call can
     * unregister it.
     */
    private static Application.ActivityLifecycleCallbacks activityCallback;

    /**
     * Watches the whole application. Only resumes of the activity passed to XDPlatform are acted
     * on. The watcher of an earlier initSDK call is removed first, so there is only one.
     */
    private static void setActivityCallback(Activity activity) {
        activity.getApplication().unregisterActivityLifecycleCallbacks(activityCallback);
        activityCallback = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {

            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {
                // The comparison is by identity with whatever activity XDPlatform holds at resume
                // time. On a match, onWindowFocusChanged(true) is called on that activity at each
                // resume.
                if (activity == XDPlatform.getActivity()) {
                    activity.onWindowFocusChanged(true);
                }

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        };
        activity.getApplication().registerActivityLifecycleCallbacks(activityCallback);
    }

    private static void goonInitSDK(final String appid, final int orientation) {
        // Stores the app id in the static field that getAppId, pay and the login methods read.
        XDCore.appid = appid;
    }


    /**
     * Empty string when no login has succeeded.
     */
    public static String getUserId() {
        String userID = "";
        if (isLogined()) {
            userID = XDUser.getUser().getID();
        }   
        return userID;
    }

    /**
     * Goes on after logging the not-logged-in error. The outcome is judged once the platform
     * logout completes: a user still recorded as logged in posts LOGOUT_FAIL, otherwise
     * LOGOUT_SUCCESS, and mainHandler handles both in the same way.
     */
    public static void logout() {
        if (!isLogined()) {
            Log.e(TAG, "尚未登录");
        }
        XDUser.logout();
        // The binding flag is cleared and any open SDK view is closed before the platform logout
        // starts.
        XDPlatform.isBinding = false;
        XDView.close();
        XDPlatform.getInstance().logout(new XDNotification.Logout() {

            @Override
            public void done() {
                if (XDUser.hasLoggedin()) {
                    lis.onResult(Constants.XD_ACTION_RET_LOGOUT_FAIL, "");
                } else {
                    lis.onResult(Constants.XD_ACTION_RET_LOGOUT_SUCCESS, "");
                }
            }
        });

    }

    @Deprecated
    public void logout(Context context, int orientation) {
        logout();
    }

    @Deprecated
    private void enterPlatform(Context context) {
        openUserCenter();
    }

    /**
     * Returns false without any action when no user is logged in. Otherwise it returns true at
     * once; the user center opens later on the UI thread, and PLATFORM_ENTER is posted after it is
     * requested.
     */
    public static boolean openUserCenter() {
        if (isLogined()) {
            XDPlatform.getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    XDPlatform.initFlags();
                    XDPlatform.getInstance().openUserCenter_();
                    lis.onResult(Constants.XD_ACTION_RET_PLATFORM_ENTER, "");
                }
            });
            return true;
        }
        return false;
    }

    /**
     * Requires init and a login. A guest account gets an alert whose first button opens the bind
     * screen with isNeedCallback set and whose second button does nothing; any other account opens
     * the report page at SERVICE_URL plus kfApp.
     */
    public static void openReport() {
        if (!isInited()) {
            Log.e("XDSDK", "Please init first");
            return;
        }
        if (!isLoggedIn()) {
            Log.e("XDSDK", "Please login first");
            return;
        }
        if (XDUser.getUser() != null && XDUser.getUser().isGuester()) {
            XDView.alert(XDPlatform._context, "当前为游客账号，为防止游戏记录丢失，请尽快到用户中心升级为正式账号!", "", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    XDPlatform.isNeedCallback = true;
                    XDViewActivity.showBind(XDPlatform._context, false);
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            }, "现在就去", "回到游戏");
        } else {
            XDViewCore.openReport(SERVICE_URL + getKfApp());
        }
    }

    public static void openPrivacyDialog() {
        if (!isInited()) {
            Log.e("XDSDK", "Please init first");
            return;
        }
        // The consent is posted with the user's token.
        if (!isLoggedIn()) {
            Log.e("XDSDK", "Please login first");
            return;
        }
        // A null from fromConfig means no agreement URL is configured, and the dialog is then not
        // shown.
        final PrivacyData data = PrivacyData.fromConfig();
        if (data == null) {
            Log.e("XDSDK", "No privacy agreement url");
            return;
        }
        XDPlatform.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new PrivacyDialog(XDPlatform.getActivity(), data, null).show();
            }
        });
    }

    public static boolean isLoggedIn() {
        return isLogined();
    }

    /**
     * Logs out and, once the platform logout finishes with no user left, opens the login screen;
     * if a user remains, isAccountSwitch is cleared and ACCOUNTSWITCH_FAIL is posted.
     */
    @Deprecated
    private void accountSwitch(Context context) {
        isAccountSwitch = true;
        XDUser.logout();
        XDPlatform.getInstance().logout(new XDNotification.Logout() {
            @Override
            public void done() {
                if (XDUser.hasLoggedin()) {
                    isAccountSwitch = false;
                    lis.onResult(Constants.XD_ACTION_RET_ACCOUNTSWITCH_FAIL, "");
                } else {
                    XDPlatform.getInstance().openLogin();
                }
            }
        });
    }

    public void onDestroy(Context context) {
    }

    public void pause() {
        hideToolBar();
    }

    /**
     * context must be an Activity: it is cast to one and finished right after the exit code is
     * posted.
     */
    public void exit(Context context) {
        lis.onResult(Constants.XD_ACTION_RET_EXIT_PAGE, "游戏退出");
        ((Activity) context).finish();
    }

    private void hideToolBar() {
    }

    private void showToolBar(int x) {
    }

    /**
     * Same as autoLogin except that isAutoLogin is not set.
     */
    public static void login() {
        XDPlatform.isLogining = true;
        XDPlatform.getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                XDPlatform.initFlags();
                XDPlatform.getInstance().checkLoginUser();
            }
        });
    }

    @Deprecated
    public void Login(Context context, int aOrientation) {
        login();
    }

    /**
     * A random UUID with its dashes removed, which gives 32 hexadecimal characters.
     */
    public static String getOrderId() {
        return UUID.randomUUID().toString().replace("-", "");
    }
    /**
     * 提交的参数：
     * Product_Price 价格（单位分），必填；
     * OrderId 支付订单号，为空时自动生成；
     * EXT 平台参加字符串；
     * Sid 区服ID；
     * Role_Id 角色ID；
     * Product_Id 产品ID；
     * Product_Name 商品名称。
     *
     * @param order 订单参数
     */
    public static boolean pay(Map<String, String> order) {

        // Returns false only while a payment is in progress or when no user is logged in, and the
        // second case also posts PAYRESULT_FAIL. Every other outcome, a bad price included,
        // returns true and reports any failure through lis.
        if (isPaying()) {
            Log.e(TAG, "正在进行支付流程");
            return false;
        }

        if (!isLogined()) {
            lis.onResult(Constants.XD_PAYRESULT_FAIL, "login first");
            Log.v("XDSDK::payForProduct", "login first");
            return false;
        }

        try {
            // Integer.valueOf throws NumberFormatException for a missing, empty or non-numeric
            // price, and the catch turns that into a parameter error. For example, "600" passes as
            // 600, while "0" or "-1" fails the check below.
            int Product_Price = Integer.valueOf(order.get("Product_Price"));
            if (Product_Price <= 0) {
                lis.onResult(Constants.XD_PAYRESULT_FAIL, "参数错误");
                return false;
            }
            // The price, appid and an order id are always sent. Each other field is copied under
            // its lowercase server name only when the game supplied it.
            Map<String, String> params = new HashMap<String, String>();
            params.put("amount", String.valueOf(Product_Price));
            params.put("appid", appid);
            // A null OrderId is replaced by a generated id from getOrderId; an empty string is
            // passed on unchanged.
            if (order.get("OrderId") == null) {
                params.put("orderid", getOrderId());
            } else {
                params.put("orderid", order.get("OrderId"));
            }
            if (order.get("EXT") != null) {
                params.put("ext", order.get("EXT"));
            }
            if (order.get("Sid") != null) {
                params.put("sid", order.get("Sid"));
            }
            if (order.get("Role_Id") != null) {
                params.put("role_id", order.get("Role_Id"));
            }
            if (order.get("Product_Id") != null) {
                params.put("product_id", order.get("Product_Id"));
            }
            if (order.get("Product_Name") != null) {
                params.put("product_name", order.get("Product_Name"));
            }

            // Payment starts on ActivityManager's current activity, which need not be the one
            // given to initSDK.
            XDPlatform.getInstance().Pay(ActivityManager.getInstance().currentActivity(), params);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            lis.onResult(Constants.XD_PAYRESULT_FAIL, "参数错误");
        }

        return true;
    }

    /**
     * The result of pay is not passed back to the caller.
     */
    @Deprecated
    public void payForProduct(Map<String, String> order) {
        pay(order);
    }


    /**
     * Empty string when no login has succeeded.
     */
    public static String getAccessToken() {
        String userToken = "";
        if (isLogined()) {
            userToken = XDUser.getUser().getToken();
        }   
        return userToken;
    }

    public final static boolean isEmulatorPay() {

        return isAlipayEmulator;
    }

    /**
     * 启用模拟器支付功能
     */
    public void setEmulatorPay(EmulatorPayType type) {
        // Always enables emulator payment. A null type keeps the current type, which is
        // XD_EMULATOR_WITH_PAY unless changed.
        isAlipayEmulator = true;
        if (type != null) {
            setEmulatorPayType(type);
        }
    }


    /**
     * 游客登录
     */
    public void loginWithGuester() {
        // Like the other loginWith methods, marks a login as running before handing off, so
        // mainHandler accepts the resulting success code.
        XDPlatform.isLogining = true;
        XDPlatform.initFlags();
        XDPlatform.getInstance().loginWithGuester();
    }

    public void loginWithWX(Activity activity) {
        XDPlatform.isLogining = true;
        XDPlatform.initFlags();
        XDPlatform.getInstance().loginWithWX(activity);
    }

    public static void onActivityResultData(int requestCode, int resultCode, Intent data) {
        XDPlatform.onActivityResultData(requestCode, resultCode, data);
    }

    /**
     * 拉起QQ登陆
     */
    public void loginWithQQ() {
        XDPlatform.isLogining = true;
        XDPlatform.initFlags();
        XDPlatform.getInstance().loginWithQQ();
    }

    public void loginWithXD() {
        XDPlatform.getInstance().openLoginView();
    }


    /**
     * False when no user is logged in; otherwise the stored user's own flag decides.
     */
    public boolean isBinded() {
        if (!isLogined()) {
            return false;
        }
        return XDUser.getUser().isBinded();
    }

    /**
     * These toggles only set flags on XDPlatform. A later setLoginEntries call overwrites the WX,
     * QQ, guest, Apple and TapTap flags.
     */
    public static void hideWX() {
        XDPlatform.getInstance().setHideWX(true);
    }

    public static void hideQQ() {
        XDPlatform.getInstance().setHideQQ(true);
    }

    public static void hideApple() {
        XDPlatform.getInstance().setHideApple(true);
    }


    /**
     * setLoginEntries never changes the VC flag, so only this call affects it.
     */
    public static void showVC() {
        XDPlatform.getInstance().setHideVC(false);
    }

    public static void hideGuest() {
        XDPlatform.getInstance().setHideGuester(true);
    }

    public static void setWXWeb() {
        XDPlatform.getInstance().setUseWXWeb(true);
    }

    public static void setQQWeb() {
        XDPlatform.getInstance().setUseQQWeb(true);
    }


    /**
     * 开启实名认证
     */
    public static void openRealName() {
        // Requires a finished init and a non-null current user; this checks XDUser.getUser rather
        // than the login-success flag.
        if (!isInited) {
            Log.e(XDCore.class.getSimpleName(), "SDK should have been initialized first.");
            return;
        }
        XDUser user = XDUser.getUser();
        if (user == null) {
            Log.e(XDCore.class.getSimpleName(), "You have not logged in.");
            return;
        }
        SpecialGameUtil.openRealNameDialog();
    }

    /**
     * 开启手机认证
     */
    public static void openBindMobile() {
        // Same checks as openRealName, but opens the game auth dialog instead.
        if (!isInited) {
            Log.e(XDCore.class.getSimpleName(), "SDK should have been initialized first.");
            return;
        }
        XDUser user = XDUser.getUser();
        if (user == null) {
            Log.e(XDCore.class.getSimpleName(), "You have not logged in.");
            return;
        }
        GameAuthDialog.openGameAuthDialog();
    }

    /**
     * 主动开启游客绑定界面
     */
    public static void openUserBindView() {
        try {
            // Only a logged-in guest sees the bind screen. isNeedBindCallback is set first so the
            // outcome reaches the game through mainHandler, which clears it. Any other user, and
            // any exception, gets GUEST_BIND_FAILED.
            if(isLoggedIn() && XDUser.getUser().isGuester()) {
                XDPlatform.isNeedBindCallback = true;
                XDViewActivity.showBind(XDPlatform._context, false);
            } else {
                lis.onResult(Constants.XD_ACTION_GUEST_BIND_FAILED, "Wrong user status.");
            }
        } catch (Exception e) {
            lis.onResult(Constants.XD_ACTION_GUEST_BIND_FAILED, "Internal error");
        }
    }

    /**
     * Same checks and the same dialog as openRealName.
     */
    public static void openRealNameAndPhoneView() {
        if (!isInited) {
            Log.e(XDCore.class.getSimpleName(), "SDK should have been initialized first.");
            return;
        }
        XDUser user = XDUser.getUser();
        if (user == null) {
            Log.e(XDCore.class.getSimpleName(), "You have not logged in.");
            return;
        }
        SpecialGameUtil.openRealNameDialog();
    }

    public static void hideTapTap() {
        XDPlatform.getInstance().setUseTapTap(false);
    }

    /**
     * @param entries the login method you want show off
     *                String WX_LOGIN = "WX_LOGIN";
     *                String QQ_LOGIN = "QQ_LOGIN";
     *                String GUEST_LOGIN = "GUEST_LOGIN";
     *                String TAPTAP_LOGIN = "TAPTAP_LOGIN";
     *                String APPLE_LOGIN = "APPLE_LOGIN";
     */
    public static void setLoginEntries(String[] entries) {
        // The array is also stored on XDPlatform. null shows WX, QQ, guest, Apple and TapTap;
        // otherwise each is shown only if its name is in the array, so {"WX_LOGIN"} leaves WX as
        // the only one of these five shown. Unknown names are ignored, and VC is untouched.
        XDPlatform.getInstance().setLoginEntriesArray(entries);
        if (entries == null) {
            XDPlatform.getInstance().setHideWX(false);
            XDPlatform.getInstance().setHideQQ(false);
            XDPlatform.getInstance().setHideGuester(false);
            XDPlatform.getInstance().setHideApple(false);
            XDPlatform.getInstance().setUseTapTap(true);
        } else {
            List whatHave = Arrays.asList(entries);

            XDPlatform.getInstance().setHideWX(!whatHave.contains("WX_LOGIN"));
            XDPlatform.getInstance().setHideQQ(!whatHave.contains("QQ_LOGIN"));
            XDPlatform.getInstance().setHideGuester(!whatHave.contains("GUEST_LOGIN"));
            XDPlatform.getInstance().setUseTapTap(whatHave.contains("TAPTAP_LOGIN"));
            XDPlatform.getInstance().setHideApple(!whatHave.contains("APPLE_LOGIN"));
        }
    }

    public void openRegisterView() {
        // The current user is cleared before the register view opens.
        XDUser.logout();
        XDPlatform.getInstance().openRegisterView();
    }

    /**
     * The wrapper reads XDCore.lis each time a result arrives rather than when it is created, so
     * it forwards to whatever listener is set at that moment.
     */
    public final OnResultListener getRetInfo() {
        return new OnResultListener() {
            @Override
            public void onResult(int code, String result) {
                XDCore.lis.onResult(code, result);
            }
        };
    }

    public static void exit(final ExitCallback callback) {
        // Only shows the confirmation; what happens on confirm or cancel is left entirely to the
        // callback.
        XDView.alert(ActivityManager.getInstance().currentActivity(), "是否确定退出？", "", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callback.onConfirm();

                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callback.onCancle();
                    }
                },"确定"
                , "取消"
        );
    }

    /**
     * Level and server are forwarded only when EvsaNor was enabled during init.
     */
    public static void setLevel(int level) {
        if (XDPlatform.getInstance().isEnableEvsanor()) {
            EvsaNorUtil.setLevel(level);
        }
    }

    public static void setServer(String server) {
        if (XDPlatform.getInstance().isEnableEvsanor()) {
            EvsaNorUtil.setServer(server);
        }
    }

    /**
     * Session event 25 and the friends and anti-addiction resume hooks run whether or not EvsaNor
     * is enabled.
     */
    public static void onResume(Activity activity) {
        if (XDPlatform.getInstance().isEnableEvsanor()) {
            EvsaNorUtil.onResume(activity);
        }
        AdSdkUtill.sendSessionEvent(25, activity);
        LogUtil.logd("devtag", "on Resume");
        TapFriendsHelper.onResume();

        AntiAddictionKit.onResume();

    }

    public static void onStop(Activity activity) {
        // The countdown popup is dismissed as not being an account switch before the stop hooks
        // and session event 26 run.
        XDPlatform.dismissCountTimePop(false);

        if (XDPlatform.getInstance().isEnableEvsanor()) {
            EvsaNorUtil.onStop(activity);
        }
        AdSdkUtill.sendSessionEvent(26, activity);
        TapFriendsHelper.onStop();
        AntiAddictionKit.onStop();
    }

    static void gameStarted() {
        AntiAddictionKit.gameStarted();
    }

    static void gameStoped() {
        AntiAddictionKit.gameStoped();
    }

    public static EmulatorPayType getEmulatorPayType() {
        return emulatorPayType;
    }

    public static void setEmulatorPayType(EmulatorPayType emulatorPayType) {
        XDCore.emulatorPayType = emulatorPayType;
    }

    public static String getAdChannelName(Context context) {
        return AdSdkUtill.getChannelName(context);
    }

    /**
     * Both overloads keep XDUser and the friends helper in step; this one also passes the server
     * to the friends helper.
     */
    static void setRole(String roleId, String roleName, String roleLevel, String server) {
        XDUser.setRole(roleId, roleName, roleLevel);
        TapFriendsHelper.setRole(roleId, roleName, roleLevel, server);
    }

    static void setRole(String roleId, String roleName, String roleLevel) {
        XDUser.setRole(roleId, roleName, roleLevel);
        TapFriendsHelper.setRole(roleId, roleName, roleLevel);
    }

    static void clearRole() {
        XDUser.clearRole();
        TapFriendsHelper.clearRole();
    }

    /**
     * A null delegate means nothing happens. When no user is logged in, the delegate receives -1
     * with "not login".
     */
    static void getCurrentTapToken(final boolean hasCallback, final OnResultListener delegate) {
        if (delegate != null && XDCore.isLogined()) {
            TapBindHelper.getTapToken(hasCallback, delegate);
        } else {
            if (delegate != null) {
                delegate.onResult(-1, "not login");
            }
        }
    }

    /**
     * Unlike getCurrentTapToken, this and the next two calls do nothing when no user is logged in,
     * so the delegate is never called.
     */
    static void getCurrentUserInfo(final OnResultListener delegate) {
        if (delegate != null && XDCore.isLogined()) {
            TapBindHelper.getUserInfo(delegate);
        }
    }

    static void validateTapToken(final JSONObject info, final OnResultListener delegate) {
        if (delegate != null && XDCore.isLogined()) {
            TapBindHelper.validateTapToken(info, delegate);
        }
    }

    static void bindTapAccount(final JSONObject info, final OnResultListener delegate) {
        if (delegate != null && XDCore.isLogined()) {
            TapBindHelper.bindTapAccount(info, delegate);
        }
    }

    static void getTapToken(final OnResultListener listener) {
        // The listener is stored before the screen opens; mainHandler hands it the result and
        // clears autoLoginByTap.
        tapTokenListener = listener;
        XDPlatform.autoLoginByTap = true;
        XDPlatform.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                XDPlatform.getInstance().openGetTapToken();
            }
        });
    }

    static void openBindTapDialog(final OnResultListener listener) {
        // The listener is stored even when no user is logged in, but the dialog opens only for a
        // logged-in user.
        tapBindListener = listener;
        if (XDCore.isLogined()) {
            XDPlatform.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    XDPlatform.getInstance().openTapBindDialog();
                }
            });
        }
    }

    /**
     * On success the user is marked as authorised (state 1), their info is refreshed, and code 25
     * is posted. A failure posts code 26 with its message, and nothing is sent when not logged in.
     */
    static void setRealNameInfo(String name, String idCard) {
        if (XDCore.isLogined()) {
            // If logged in, submit the real-name info then inform callback.
            RealNameHelper.fetch(name, idCard, XDUser.getUser().getToken(), false, new com.xd.sdk.Callback() {
                @Override
                public void onSuccess(Object... results) {
                    XDUser.setAuthoriz_state(1);
                    XDLoginService login = new XDLoginService();
                    login.getUserInfo(null, null);

                    XDPlatform.getLis().onResult(Constants.XD_ACTION_RET_REALNAME_SUCCESS, "");
                }

                @Override
                public void onFailure(Object... errors) {
                    // The first error value is cast to String, so a failure must pass a String as
                    // its first argument.
                    XDPlatform.getLis().onResult(Constants.XD_ACTION_RET_REALNAME_FAILED, (String) errors[0]);
                }
            });
        }
    }

    static void openUserMoment(String text, String userId) {
        // A null or blank userId ends the call without opening anything.
        if (userId== null ||
        userId.trim().length() == 0) {
            return;
        }
        TapMomentHelper.openUserMoment(text, userId);
    }

    static void openUserProtocol(int type) {
        // Before init, OPEN_PROTOCOL_FAIL is posted if a listener exists. The type selects one of
        // the three stored URLs, and an unknown type or a blank URL reports failure. On success
        // the code is posted before the web view activity starts, with the URL and showPrivacyData
        // passed as extras.
        if (!isInited) {
            if (lis != null) {
                lis.onResult(Constants.XD_ACTION_OPEN_PROTOCOL_FAIL, " XDSDK NOT INIT");
            }
            return;
        }

        String url = null;
        switch (type) {
            case Constants.XD_PROTOCOL_TYPE_USER: {
                url = XDCore.getUserProtocol();
                break;
            }
            case Constants.XD_PROTOCOL_TYPE_GAME:
                url = XDCore.getGameProtocol();
                break;
            case Constants.XD_PROTOCOL_TYPE_PRIVACY: {
                url = XDCore.getPrivacyProtocol();
                break;
            }
            default: {

            }
        }
        if (url != null && url.trim().length() > 0) {
            if (lis != null) {
                lis.onResult(Constants.XD_ACTION_OPEN_PROTOCOL_SUCCESS, "");
            }
            Intent intent = new Intent(XDPlatform.getActivity(), XDWebView.class);
            intent.putExtra("url", url);
            intent.putExtra("showPrivacyData", true);
            XDPlatform.getActivity().startActivity(intent);
        } else {
            if (lis != null) {
                lis.onResult(Constants.XD_ACTION_OPEN_PROTOCOL_FAIL, " invalid protocol url");
            }
        }
    }

    public static String getSDKVersion(){
        return "4.3.10";
    }


}
