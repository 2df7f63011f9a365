/*
 * Static core of the anti-addiction flow. init stores the Activity, builds UserService,
 * CountTimeService and PayLimitService, and registers two Retrofit clients with Skynet; most other
 * methods read those services, so init must run first. checkState asks UserService for the user's
 * state and picks a CALLBACK_CODE_* result from the reply, plus a tip through
 * AntiAddictionKit.antiAddictionPlatformInter when one is set. Results reach the game through
 * notifyAntiAddictionMessage, which posts to a main-looper Handler that calls the stored callback.
 * The isForeign flag from the last check makes onResume, onStop and the payment methods skip time
 * counting and payment checks.
 */
package com.taptap.antiaddiction.core;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.taptap.antiaddiction.OnResultListener;
import com.taptap.antiaddiction.dao.RegionDao;
import com.taptap.antiaddiction.entity.AntiUserInfo;
import com.taptap.antiaddiction.entity.SubmitPlayLogResult;
import com.taptap.antiaddiction.entity.ThreeTuple;
import com.taptap.antiaddiction.entity.Tuple;
import com.taptap.antiaddiction.mock.MockDataInterceptor;
import com.taptap.antiaddiction.service.PayLimitService;
import com.taptap.antiaddiction.service.UserService;
import com.taptap.antiaddiction.service.counttime.CountTimeService;
import com.taptap.antiaddiction.settings.AntiAddictionSettings;
import com.taptap.antiaddiction.uiinterface.AccountLimitTipEnum;
import com.taptap.antiaddiction.uiinterface.StrictTypeEnum;
import com.taptap.antiaddiction.utils.FileUtils;
import com.taptap.antiaddiction.utils.LogUtil;
import com.taptap.antiaddiction.utils.Utils;
import com.taptap.skynet.Skynet;
import okhttp3.logging.HttpLoggingInterceptor;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;

public class AntiAddictionCore {

    /**
     * Held weakly so the SDK does not keep the Activity alive; get() can return null, which
     * authenticate checks before reading operator info.
     */
    public static WeakReference<Activity> activityWeakReference;
    private static AntiAddictionKit.AntiAddictionCallback antiAddictionCallback;

    /**
     * Set only at the end of init, after every service and the callback are assigned; later init
     * calls see it and return without changes.
     */
    private static volatile boolean sdkInited = false;
    private final static String XD_SDK_BASE_URL = "https://api.vendor.example";

    private static UserService userService;
    private static CountTimeService countTimeService;
    private static PayLimitService payLimitService;

    private static final String USER_ACTION = "com.play.taptap.AntiAddiction.Action";
    private static final String ACCESSTOKEN_TYPE_BEARER = "Bearer";
    private static boolean isForeign = false;//是否是国外

    /**
     * Runs on the main looper, so the game's callback is invoked on the UI thread whatever thread
     * posted the message. Codes not listed fall to default and are dropped, so a new result code
     * must be added here to reach the callback; msg.obj is not forwarded and the callback always
     * gets an empty message.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case AntiAddictionKit.CALLBACK_CODE_LOGIN_SUCCESS:
                case AntiAddictionKit.CALLBACK_CODE_PAY_NO_LIMIT:
                case AntiAddictionKit.CALLBACK_CODE_PAY_LIMIT:
                case AntiAddictionKit.CALLBACK_CODE_TIME_LIMIT:
                case AntiAddictionKit.CALLBACK_CODE_NIGHT_STRICT:
                case AntiAddictionKit.CALLBACK_CODE_SUBMIT_PAY_SUCCESS:
                case AntiAddictionKit.CALLBACK_CODE_SUBMIT_PAY_FAIL:
                    antiAddictionCallback.onAntiAddictionResult(msg.what, "");
                    break;
                case AntiAddictionKit.CALLBACK_CODE_CHECK_SUCCESS:
                    if (AntiAddictionKit.useAutoCall) {
                        LogUtil.logd("aak_debug", "CALLBACK_CODE_CHECK_SUCCESS");
                    }
                    antiAddictionCallback.onAntiAddictionResult(msg.what, "");
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Any thread may call this; the message is queued, so the callback runs later, in posting
     * order, after the caller has returned.
     */
    public static void notifyAntiAddictionMessage(int from, String msg) {
        Message message = mainHandler.obtainMessage();
        message.what = from;
        message.obj = msg;
        mainHandler.sendMessage(message);
    }


    public static AntiUserInfo getCurrentUser() {
        return userService.currentUser;
    }

    /**
     * Logs out the previous session's time counter before authenticating again. operator stays 0
     * when no live Activity is held. On success checkState runs and sends the final result; on
     * failure the game receives only CALLBACK_CODE_LOGIN_SUCCESS with no check result.
     */
    public static void authenticate(String name, String code) {
        if (countTimeService != null) {
            countTimeService.unbind(false);
            countTimeService.logout();
        }
        int operator = 0;
        if (activityWeakReference != null && activityWeakReference.get() != null) {
            operator = RegionDao.getOperatorInfo(activityWeakReference.get());
        }

        userService.authenticate(name, code, operator, new UserService.AuthenticateCallback() {
            @Override
            public void authenticateSuccess() {
                checkState();
            }

            @Override
            public void authenticateFail() {
                notifyAntiAddictionMessage(AntiAddictionKit.CALLBACK_CODE_LOGIN_SUCCESS, "");
            }
        });
    }

    /**
     * Order matters: settings are loaded before initSkynet, which reads the mockData flag, and
     * userService is created before the auth interceptor can run. sdkInited is set last, so a call
     * that throws part way leaves the SDK marked uninitialised.
     */
    public static void init(final Activity activity, String baseUrl, AntiAddictionKit.AntiAddictionCallback callback) {
        if (sdkInited) {
            LogUtil.loge("-------sdk has init------");
            return;
        }
        activityWeakReference = new WeakReference<>(activity);
        AntiAddictionSettings.init(activity.getApplicationContext());
        userService = new UserService(activityWeakReference);
        countTimeService = new CountTimeService(activityWeakReference, userService);
        payLimitService = new PayLimitService();
        antiAddictionCallback = callback;
        initSkynet(baseUrl);
        sdkInited = true;
    }

    /**
     * Maps a request URL to a JSON asset by substring match on the endpoint path; for example, a
     * URL containing /v3/fcm/get_config returns get_config.json, and an unmatched path returns an
     * empty string. Used only when mockData is on.
     */
    private static String getMockResponse(Interceptor.Chain chain) {
        String url = chain.request().url().url().toString();
        LogUtil.logd("aak_debug", "getMockResponse " + url);
        if (url.contains("/v3/fcm/authorizations")) {
            return FileUtils.getJsonFromAssetsFile(activityWeakReference.get(), "authorition.json");
        } else if (url.contains("/v3/fcm/get_config")) {
            return FileUtils.getJsonFromAssetsFile(activityWeakReference.get(), "get_config.json");
        } else if (url.contains("/v3/fcm/set_play_log")) {
            return FileUtils.getJsonFromAssetsFile(activityWeakReference.get(), "set_play_log.json");
        } else if (url.contains("/v3/fcm/get_server_time")) {
            return FileUtils.getJsonFromAssetsFile(activityWeakReference.get(), "get_server_time.json");
        }
        return "";
    }

    /**
     * Interceptors run in the order added: body logging (debug builds only), then the bearer
     * header, then the mock interceptor when mockData is set. isDebug is read only here, so the
     * debug flag must be set before init.
     */
    private static void initSkynet(String baseUrl) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        if (AntiAddictionKit.isDebug()) {
            builder.addInterceptor(httpLoggingInterceptor);
        }
        builder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                // The token is read on each request, so a user who signs in after init is picked
                // up without rebuilding the client; with no user or an empty token the request
                // goes out unchanged.
                if (userService.currentUser != null
                        && !TextUtils.isEmpty(userService.currentUser.accessToken)) {
                    Request request = chain.request()
                            .newBuilder()
                            .header("Authorization", ACCESSTOKEN_TYPE_BEARER + " " + userService.currentUser.accessToken)
                            .build();
                    return chain.proceed(request);
                }

                return chain.proceed(chain.request());
            }
        });

        if (AntiAddictionSettings.getInstance().mockData) {
            builder.addInterceptor(new MockDataInterceptor(new MockDataInterceptor.MockResponseGenerator() {
                @Override
                public String getLocalResponse(Interceptor.Chain chain) {
                    return getMockResponse(chain);
                }
            }));
        }

        OkHttpClient okHttpClient = builder.build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create()).build();

        // Calling builder.build() again gives a second client with the same interceptors, paired
        // with the fixed XD_SDK_BASE_URL instead of the caller's baseUrl.
        Retrofit retrofitForSDK = new Retrofit.Builder()
                .baseUrl(XD_SDK_BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .client(builder.build())
                .build();
        Skynet.getInstance().registerRetrofit(Skynet.RETROFIT_FOR_ANTII_ADDICTION, retrofit);
        Skynet.getInstance().registerRetrofit(Skynet.RETROFIT_FOR_XDSDK, retrofitForSDK);
    }

    private static boolean checkInited() {
        if (sdkInited) {
            return true;
        }
        LogUtil.loge("sdk not init");
        return sdkInited;
    }

    /**
     * Entry point for the play check, reached from the public checkState and from a successful
     * authenticate. With no current user it ends at once with CALLBACK_CODE_LOGIN_SUCCESS.
     * checkInited is tested only after the user check, so userService must already exist.
     */
    static void checkState() {//检测是否能玩游戏
        if (userService.currentUser == null) {
            LogUtil.logd("aak_debug", "checked: exception");
            notifyAntiAddictionMessage(AntiAddictionKit.CALLBACK_CODE_LOGIN_SUCCESS, "");
            return;
        }
        LogUtil.logd("", "checkState begin");
        if (!checkInited()) {
            return;
        }

        CheckStateCallback callback = new CheckStateCallback() {
            @Override
            public void onCheckFinished(ThreeTuple<Boolean, SubmitPlayLogResult, Boolean> callbackData) {
                // Stored for later calls: onResume, onStop, checkPayLimit and paySuccess all read
                // it.
                isForeign = callbackData.thirdParam;
                LogUtil.logd("aak_debug", "checked:" + callbackData.firstParam + ", second:" + callbackData.secondParam + ", third:" + callbackData.thirdParam);
                final AntiUserInfo userInfo = userService.currentUser;
                // Re-read when the result arrives, not captured earlier, so a user cleared in the
                // meantime ends the flow with LOGIN_SUCCESS.
                if (userInfo == null) {
                    LogUtil.logd("aak_debug", "checked: exception");
                    notifyAntiAddictionMessage(AntiAddictionKit.CALLBACK_CODE_LOGIN_SUCCESS, "");
                    return;
                }
                // Foreign users get CHECK_SUCCESS followed by LOGIN_SUCCESS, with no tip and no
                // time-limit handling.
                if (isForeign) {
                    notifyAntiAddictionMessage(AntiAddictionKit.CALLBACK_CODE_CHECK_SUCCESS, "");
                    if (AntiAddictionKit.antiAddictionPlatformInter != null) {
                        AntiAddictionKit.antiAddictionPlatformInter.dismissProgress();
                    }
                    notifyAntiAddictionMessage(AntiAddictionKit.CALLBACK_CODE_LOGIN_SUCCESS, "");
                    return;
                }
                // Without an AntiAddictionPlatformInter from init(), no progress or tip is shown.
                if (AntiAddictionKit.antiAddictionPlatformInter != null) {
                    AntiAddictionKit.antiAddictionPlatformInter.dismissProgress();
                }
                boolean checkStateResult = callbackData.firstParam;
                SubmitPlayLogResult data = callbackData.secondParam;
                if (checkStateResult) {
                    // Remaining time is stored before dispatch. Unverified or unknown account
                    // types (USER_TYPE_UNREALNAME, USER_TYPE_UNKNOWN) take their texts from
                    // AntiAddictionSettings; all other types use the title and description sent by
                    // the server.
                    userService.updateUserRemainTime(data.remainTime);
                    if (userInfo.accountType == AntiAddictionKit.USER_TYPE_UNREALNAME
                            || userInfo.accountType == AntiAddictionKit.USER_TYPE_UNKNOWN) {
                        processOnUnRealResult(data, userInfo);
                    } else {
                        processOnCheckResult(data, userInfo);
                    }
                } else {
                    notifyAntiAddictionMessage(AntiAddictionKit.CALLBACK_CODE_LOGIN_SUCCESS, ""); // 系统异常
                }
                return;
            }
        };
        userService.checkUserState(callback);
    }

    /**
     * Chooses the outcome for unverified users. remainTime 0 blocks entry and sends TIME_LIMIT
     * with strict type 1. Otherwise costTime 0 marks the first login and uses feedback key 7, and
     * any other costTime uses key 8. When blocked, restrictType 1 tries key 10 and falls back to 9
     * if that entry is missing. The callback is posted before the tip, so it fires even when no
     * platform interface is set.
     */
    private static void processOnUnRealResult(SubmitPlayLogResult data, AntiUserInfo userInfo) {
        final AntiAddictionSettings settings = AntiAddictionSettings.getInstance();
        Tuple<String, String> content;
        AccountLimitTipEnum popUpState;
        int strictType = 0;
        if (data.remainTime == 0) {//不让进
            popUpState = AccountLimitTipEnum.STATE_ENTER_LIMIT;
            if (data.restrictType == 1) {
                content = settings.getAntiAddictionFeedBack(userInfo.accountType, 10);
                if (content == null) {
                    content = settings.getAntiAddictionFeedBack(userInfo.accountType, 9);
                }
            } else {
                content = settings.getAntiAddictionFeedBack(userInfo.accountType, 9);
            }
            notifyAntiAddictionMessage(AntiAddictionKit.CALLBACK_CODE_TIME_LIMIT, "");
            strictType = 1;
        } else if (data.costTime == 0) {// 第一次登陆
            popUpState = AccountLimitTipEnum.STATE_ENTER_NO_LIMIT;
            content = settings.getAntiAddictionFeedBack(userInfo.accountType, 7);
            notifyAntiAddictionMessage(AntiAddictionKit.CALLBACK_CODE_CHECK_SUCCESS, "");
        } else {
            popUpState = AccountLimitTipEnum.STATE_ENTER_NO_LIMIT;
            content = settings.getAntiAddictionFeedBack(userInfo.accountType, 8);
            notifyAntiAddictionMessage(AntiAddictionKit.CALLBACK_CODE_CHECK_SUCCESS, "");

        }
        // content is dereferenced here, so getAntiAddictionFeedBack must return an entry for the
        // key chosen above. ${remaining} becomes whole minutes rounded up; for example, remainTime
        // 61 gives "2".
        String settingContent = content.secondParam.replace("${remaining}", String.valueOf(getMinute(data.remainTime)));
        if (AntiAddictionKit.antiAddictionPlatformInter == null) {
            return;
        }
        AntiAddictionKit.antiAddictionPlatformInter.showAccountLimitTip(popUpState, content.firstParam, settingContent, strictType, new OnResultListener() {
            @Override
            public void onResult(int code, String msg) {
            }
        });

    }

    /**
     * Ceiling division by 60 for non-negative seconds: 0 gives 0, 120 gives 2 and 121 gives 3.
     */
    private static int getMinute(int second) {
        int minute = second / 60;
        return second % 60 == 0 ? minute : minute + 1;
    }

    /**
     * For verified users, the server's restrictType, checkUser and remainTime select the outcome.
     * When restrictType is above 0 and checkUser is set, a per-user limit tip follows: remainTime
     * at or below 0 sends NIGHT_STRICT for type 1 and TIME_LIMIT otherwise, else CHECK_SUCCESS.
     * Without checkUser, a forced-offline tip is shown if a platform interface is set.
     * restrictType 0 sends CHECK_SUCCESS and LOGIN_SUCCESS only when checkUser is set and time
     * remains; otherwise nothing is sent.
     */
    private static void processOnCheckResult(SubmitPlayLogResult data, AntiUserInfo userInfo) {
        if (data.restrictType > 0) {
            if (data.checkUser) {//用户受限
                AccountLimitTipEnum popState;
                if (data.restrictType == 1) {
                    if (data.remainTime <= 0) {
                        popState = AccountLimitTipEnum.STATE_CHILD_ENTER_STRICT;
                        notifyAntiAddictionMessage(AntiAddictionKit.CALLBACK_CODE_NIGHT_STRICT, "");
                    } else {
                        popState = AccountLimitTipEnum.STATE_CHILD_ENTER_NO_LIMIT;
                        notifyAntiAddictionMessage(AntiAddictionKit.CALLBACK_CODE_CHECK_SUCCESS, "");
                    }
                } else {
                    if (data.remainTime <= 0) {
                        popState = AccountLimitTipEnum.STATE_CHILD_ENTER_STRICT;
                        notifyAntiAddictionMessage(AntiAddictionKit.CALLBACK_CODE_TIME_LIMIT, "");
                    } else {
                        popState = AccountLimitTipEnum.STATE_CHILD_ENTER_NO_LIMIT;
                        notifyAntiAddictionMessage(AntiAddictionKit.CALLBACK_CODE_CHECK_SUCCESS, "");
                    }
                }


                String cleanContent = data.description.replace("${remaining}", String.valueOf(getMinute(data.remainTime)));
                if (AntiAddictionKit.antiAddictionPlatformInter == null) {
                    return;
                }
                // The server's restrictType is passed as the tip's strict type, whereas the
                // unverified path passes 0 or 1.
                AntiAddictionKit.antiAddictionPlatformInter.showAccountLimitTip(popState, data.title, cleanContent, data.restrictType, new OnResultListener() {
                    @Override
                    public void onResult(int code, String msg) {

                    }
                });

            } else {
                StrictTypeEnum typeEnum;
                //不区分年龄段 提示强制下线 确定后退出游戏
                if (data.restrictType == 2) {
                    typeEnum = StrictTypeEnum.STRICT_TYPE_TIME_LIMIT;
                    notifyAntiAddictionMessage(AntiAddictionKit.CALLBACK_CODE_TIME_LIMIT, "");

                } else {
                    typeEnum = StrictTypeEnum.STRICT_TYPE_NIGHT_STRICT;
                    notifyAntiAddictionMessage(AntiAddictionKit.CALLBACK_CODE_NIGHT_STRICT, "");
                }
                if (AntiAddictionKit.antiAddictionPlatformInter == null) {
                    return;
                }
                AntiAddictionKit.antiAddictionPlatformInter.showAccountTip(AccountLimitTipEnum.SHOW_STATE_ANTI, typeEnum, data.title, data.description, new OnResultListener() {
                    @Override
                    public void onResult(int code, String msg) {
                        // Any result from this tip ends the whole process with System.exit(0),
                        // whatever the code.
                        System.exit(0);
                    }
                });
            }

        } else {
            if (data.checkUser) {//不受限
                if (data.remainTime > 0) {
                    notifyAntiAddictionMessage(AntiAddictionKit.CALLBACK_CODE_CHECK_SUCCESS, "");
                    notifyAntiAddictionMessage(AntiAddictionKit.CALLBACK_CODE_LOGIN_SUCCESS, "");
                }
            }
        }

    }

    /**
     * Reports whether any activity resolves the USER_ACTION intent with MATCH_DEFAULT_ONLY; it
     * requires the held Activity to still be alive.
     */
    private static boolean checkVersion() {
        LogUtil.logd("checkVersion invoke");
        PackageManager pm = activityWeakReference.get().getPackageManager();
        Intent antiAddictionIntent = new Intent(USER_ACTION);
        List<ResolveInfo> resolveInfos = pm.queryIntentActivities(antiAddictionIntent, PackageManager.MATCH_DEFAULT_ONLY);
        return resolveInfos.size() > 0;
    }

    /**
     * Starts time counting only for a known, non-foreign user, and then only when useAutoCall is
     * on or the account is not adult. A null Activity is logged, but counting still starts.
     */
    static void onResume() {
        if (!checkInited()) {
            return;
        }
        LogUtil.logd("aak_debug", "onResume");
        if (isForeign) {
            return;
        }
        if (userService.currentUser == null) {
            return;
        }
        LogUtil.logd("aak_debug", "useAutoCall:" + AntiAddictionKit.useAutoCall + " accountType:" + userService.currentUser.accountType);

        if (AntiAddictionKit.useAutoCall || userService.currentUser.accountType != AntiAddictionKit.USER_TYPE_ADULT) {
            if (activityWeakReference.get() == null) {
                LogUtil.loge("onResume check activity is null ,please init first");
            }
            countTimeService.gameStarted();
        }
    }


    /**
     * Unlike onResume, this stops counting without checking for a current user, and closes the
     * countdown popup when a platform interface is set.
     */
    public static void onStop() {
        if (!checkInited()) {
            return;
        }
        LogUtil.logd("aak_debug", "onStop");
        if (isForeign) {
            return;
        }
        countTimeService.gameStoped();
        if (AntiAddictionKit.antiAddictionPlatformInter != null) {
            AntiAddictionKit.antiAddictionPlatformInter.dismissCountTimePop(false);
        }
    }


    /**
     * Returns an empty string when Utils.checkIsNull flags the user or its game, so
     * PayLimitService gets a string instead of null.
     */
    private static String getGame() {
        if (Utils.checkIsNull(userService.currentUser)
                || Utils.checkIsNull(userService.currentUser.game)) {
            return "";
        } else {
            return userService.currentUser.game;
        }
    }

    /**
     * Foreign, absent and adult users get PAY_NO_LIMIT at once without a server call; only other
     * users reach PayLimitService, with the amount and game.
     */
    static void checkPayLimit(int amount) {
        if (isForeign) {
            notifyAntiAddictionMessage(AntiAddictionKit.CALLBACK_CODE_PAY_NO_LIMIT, "");
            return;
        }
        AntiUserInfo antiUserInfo = userService.currentUser;
        if (antiUserInfo == null) {
            notifyAntiAddictionMessage(AntiAddictionKit.CALLBACK_CODE_PAY_NO_LIMIT, "");
            return;
        }
        if (antiUserInfo.accountType == AntiAddictionKit.USER_TYPE_ADULT) {
            notifyAntiAddictionMessage(AntiAddictionKit.CALLBACK_CODE_PAY_NO_LIMIT, "");
            return;
        }
        payLimitService.checkPayLimit(amount, getGame());
    }

    /**
     * Foreign or absent users get SUBMIT_PAY_SUCCESS without any upload; otherwise the amount and
     * game are submitted through PayLimitService.
     */
    static void paySuccess(int amount) {
        if (isForeign) {
            notifyAntiAddictionMessage(AntiAddictionKit.CALLBACK_CODE_SUBMIT_PAY_SUCCESS, "");
            return;
        }
        if (userService.currentUser == null) {
            notifyAntiAddictionMessage(AntiAddictionKit.CALLBACK_CODE_SUBMIT_PAY_SUCCESS, "");
            return;
        }
        payLimitService.submitPayResult(amount, getGame());
    }

    static void logout() {
        countTimeService.logout();
    }

    static String getSdkVersion() {
        return "1.0.3.5";
    }

    /**
     * Delivered by UserService.checkUserState. The tuple holds, in order, whether the query
     * succeeded, the play-log result read only on success, and the foreign flag.
     */
    public interface CheckStateCallback {

        void onCheckFinished(ThreeTuple<Boolean, SubmitPlayLogResult, Boolean> data);
    }
}
