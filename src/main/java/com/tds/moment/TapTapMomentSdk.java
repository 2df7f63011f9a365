/*
 * Public entry point that keeps the host activity, client id and token in static fields and turns
 * calls into Bundles for TapTapMomentPlatform. initSdk must run before the open, publish and alert
 * paths. It hands the activity to the platform and registers activity lifecycle callbacks and a
 * SimpleLocalBroadcastManager receiver, which both turn events into numeric codes for the single
 * TapMomentCallback. The open and publish methods call checkInit, gather valid file paths and text
 * into a JSON payload, and funnel through openTapMoment. Close requests act at once when the
 * dialog is showing; otherwise they are queued on it through setMomentShowCallback.
 */
package com.tds.moment;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.taptap.sdk.AccessToken;
import com.tds.moment.utils.SimpleLocalBroadcastManager;
import com.tds.moment.view.Alert;
import com.tds.moment.view.BottomSheet;
import com.tds.moment.view.FilePicker;

import java.lang.ref.WeakReference;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TapTapMomentSdk {

    /**
     * Codes passed to TapMomentCallback.onCallback. The publish, appear, disappear, close and
     * login codes come from broadcast actions mapped in initSdk; the rest come from initSdk
     * itself, from the notice request, and from resume and pause of the host activity.
     */
    public final static int CALLBACK_CODE_PUBLISH_SUCCESS = 10000;
    public final static int CALLBACK_CODE_PUBLISH_FAIL = 10100;
    public final static int CALLBACK_CODE_PUBLISH_CANCEL = 10200;
    public final static int CALLBACK_CODE_GET_NOTICE_SUCCESS = 20000;
    public final static int CALLBACK_CODE_GET_NOTICE_FAIL = 20100;
    public final static int CALLBACK_CODE_MOMENT_APPEAR = 30000;
    public final static int CALLBACK_CODE_MOMENT_DISAPPEAR = 30100;
    public final static int CALLBACK_CODE_INIT_SUCCESS = 40000;
    public final static int CALLBACK_CODE_INIT_FAIL = 40100;
    public final static int CALLBACK_CODE_ClOSE_CANCEL = 50000;
    public final static int CALLBACK_CODE_ClOSE_CONFIRM = 50100;
    public final static int CALLBACK_CODE_LOGIN_SUCCESS = 60000;
    public final static int CALLBACK_CODE_ON_RESUME = 600;
    public final static int CALLBACK_CODE_ON_STOP = 500;

    /**
     * Action names sent through SimpleLocalBroadcastManager and matched in initSdk's receiver.
     * APPEAR is sent by TapTapMomentPlatform.showMomentDialog, and the two CLOSE actions by the
     * alert in closeMoment(String, String).
     */
    public final static String TAP_MOMENT_PUBLISH_SUCCESS_ACTION = "publish_success.moment.taptap.action";
    public final static String TAP_MOMENT_PUBLISH_FAIL_ACTION = "publish_fail.moment.taptap.action";
    public final static String TAP_MOMENT_PUBLISH_CANCEL_ACTION = "publish_cancel.moment.taptap.action";
    public final static String TAP_MOMENT_APPEAR_ACTION = "appear.moment.taptap.action";
    public final static String TAP_MOMENT_DISAPPEAR_ACTION = "disappear.moment.taptap.action";
    public final static String TAP_MOMENT_CLOSE_CANCEL_ACTION = "close_cancel.moment.taptap.action";
    public final static String TAP_MOMENT_CLOSE_CONFIRM_ACTION = "close_confirm.moment.taptap.action";
    public final static String TAP_MOMENT_LOGIN_SUCCESS_ACTION = "login_success.moment.taptap.action";

    /**
     * These mirror the MomentComponent types and become show_type in the Bundle; COMMON makes
     * getUrlExtra return an empty route.
     */
    static int MOMENT_TYPE_COMMON = MomentComponent.COMMON.type;
    static int MOMENT_TYPE_PUBLISH_CONTENT = MomentComponent.MOMENT.type;
    static int MOMENT_TYPE_PUBLISH_VIDEO = MomentComponent.VIDEO.type;
    static int MOMENT_TYPE_USER_DOMAIN = MomentComponent.USER.type;

    /**
     * Set by initSdk; checkInit requires both this and clientId before any open or publish call.
     */
    private static WeakReference<Activity> activityWeakReference = null;
    private static String clientId = null;
    /**
     * Set only through setLoginToken; when it is null, openTapMoment sends no token fields and
     * getNoticeData fails unless the XD helper is present.
     */
    private static AccessToken accessToken = null;

    /**
     * One listener for every code. It is read when each event arrives, so replacing it after
     * initSdk still redirects later events, but the init result reaches only a listener set before
     * initSdk.
     */
    private static TapMomentCallback tapMomentListener;

    private static BroadcastReceiver broadcastReceiver;

    private static Application.ActivityLifecycleCallbacks lifecycleCallbacks;

    public static void setCallback(TapMomentCallback callback) {
        tapMomentListener = callback;
    }

    public static void initSdk(Activity activity, String clientId) {
        // A null activity reports CALLBACK_CODE_INIT_FAIL and leaves earlier state untouched.
        if (activity == null) {
            if (tapMomentListener != null) {
                tapMomentListener.onCallback(CALLBACK_CODE_INIT_FAIL, "invalid activity");
            }
            return;
        }
        activityWeakReference = new WeakReference<>(activity);
        TapTapMomentPlatform.init(activity);
        TapTapMomentSdk.clientId = clientId;
        // The listener of an earlier initSdk call is removed first, so repeated init sends each
        // resume and pause callback once.
        activity.getApplication().unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
        lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Only the activity registered with TapTapMomentPlatform.init produces callbacks;
                // pause is reported as CALLBACK_CODE_ON_STOP (500) and resume as
                // CALLBACK_CODE_ON_RESUME (600).
                if(activity == TapTapMomentPlatform.getActivity()){
                    if(tapMomentListener != null){
                        tapMomentListener.onCallback(CALLBACK_CODE_ON_RESUME, "");
                    }
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                if(activity == TapTapMomentPlatform.getActivity()){
                    if(tapMomentListener != null){
                        tapMomentListener.onCallback(CALLBACK_CODE_ON_STOP, "");
                    }
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        };
        activity.getApplication().registerActivityLifecycleCallbacks(lifecycleCallbacks);
        SimpleLocalBroadcastManager broadcastManager = SimpleLocalBroadcastManager.getInstance();
        // Called before registering the new receiver, matching the lifecycle listener handling
        // above for repeated init.
        broadcastManager.unRegisterReceiver();
        broadcastManager.registerReceiver(new SimpleLocalBroadcastManager.BroadcastReceiver() {
            @Override
            public void onReceive(String action, Map<String, String> data) {
                // A null action or a missing listener drops the event, and unknown actions fall
                // through to default with no callback.
                if (action != null && tapMomentListener != null) {
                    switch (action) {
                        case TAP_MOMENT_PUBLISH_SUCCESS_ACTION:
                            tapMomentListener.onCallback(CALLBACK_CODE_PUBLISH_SUCCESS, "");
                            break;
                        case TAP_MOMENT_PUBLISH_FAIL_ACTION:
                            tapMomentListener.onCallback(CALLBACK_CODE_PUBLISH_FAIL, "");
                            break;
                        case TAP_MOMENT_PUBLISH_CANCEL_ACTION:
                            tapMomentListener.onCallback(CALLBACK_CODE_PUBLISH_CANCEL, "");
                            break;
                        case TAP_MOMENT_APPEAR_ACTION:
                            tapMomentListener.onCallback(CALLBACK_CODE_MOMENT_APPEAR, "");
                            break;
                        case TAP_MOMENT_DISAPPEAR_ACTION:
                            tapMomentListener.onCallback(CALLBACK_CODE_MOMENT_DISAPPEAR, "");
                            break;
                        case TAP_MOMENT_CLOSE_CANCEL_ACTION:
                            tapMomentListener.onCallback(CALLBACK_CODE_ClOSE_CANCEL, "");
                            break;
                        case TAP_MOMENT_CLOSE_CONFIRM_ACTION:
                            tapMomentListener.onCallback(CALLBACK_CODE_ClOSE_CONFIRM, "");
                            break;
                        case TAP_MOMENT_LOGIN_SUCCESS_ACTION:
                            // Only login success carries a payload: the "token" entry of the
                            // broadcast data becomes the message, while every other code sends "".
                            tapMomentListener.onCallback(CALLBACK_CODE_LOGIN_SUCCESS, data.get("token"));
                            break;
                        default:
                            break;
                    }
                }
            }
        });
        // Success is reported only after both listeners are registered, so events fired from
        // inside the callback are already routed.
        if (tapMomentListener != null) {
            tapMomentListener.onCallback(CALLBACK_CODE_INIT_SUCCESS, "");
        }
    }

    public static void setLoginToken(AccessToken accessToken){
        TapTapMomentSdk.accessToken = accessToken;
    }

    public static void getNoticeData() {
        // With the XD helper present its current token is used and the stored accessToken is
        // ignored; otherwise setLoginToken and initSdk must have supplied both the token and the
        // client id.
        if (XDSDKHelper.hasXDSdk()) {
            XDSDKHelper.getCurrentTapToken(true, new XDSDKHelper.InvokeHandler() {
                @Override
                public void onResult(int code, String token) {
                    // A nonzero code or a token string that AccessToken cannot parse both end in
                    // the same "xd not login" failure; the return after sendNoticeRequest skips
                    // that failure path.
                    if (code == 0) {
                        try {
                            AccessToken accessToken = new AccessToken(token);
                            sendNoticeRequest(accessToken);
                            return;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    if (tapMomentListener != null) {
                        tapMomentListener.onCallback(CALLBACK_CODE_GET_NOTICE_FAIL, "xd not login");
                    }
                }
            });
        } else {
            if (accessToken == null || clientId == null) {
                if (tapMomentListener != null) {
                    tapMomentListener.onCallback(CALLBACK_CODE_GET_NOTICE_FAIL, "invalid token or clientId");
                }
                return;
            }
            sendNoticeRequest(accessToken);
        }
    }

    private static void sendNoticeRequest(AccessToken accessToken) {
        // The listener forwards success with the count string as the message, and forwards failure
        // with the error text; both are skipped when no listener is set.
        NoticeHandler.getInstance(new NoticeHandler.NoticeListener() {
            @Override
            public void onGetNoticeSuccess(String count) {
                if (tapMomentListener != null) {
                    tapMomentListener.onCallback(CALLBACK_CODE_GET_NOTICE_SUCCESS, count);
                }
            }

            @Override
            public void onGetNoticeFail(String error) {
                if (tapMomentListener != null) {
                    tapMomentListener.onCallback(CALLBACK_CODE_GET_NOTICE_FAIL, error);
                }
            }
        }).startObserverNotice(clientId, accessToken);
    }

    /**
     * Opens the general view with no payload: show type COMMON, data "" and no params.
     */
    public static void openTapMoment(Config config) {
        checkInit();
        openTapMoment(config, MOMENT_TYPE_COMMON, null);
    }

    public static void publishVideoMoment(Config config, String[] videoPathArray, String title, String desc) {
        checkInit();
        // Only paths returned by FilePicker.getFileValidPathArray are kept; keys are added only
        // for non-empty values, so all-empty input sends the payload "{}".
        JSONArray validVideoArray = FilePicker.getFileValidPathArray(videoPathArray, activityWeakReference.get());
        JSONObject data = new JSONObject();
        try {
            if (validVideoArray != null && validVideoArray.length() > 0) {
                data.put("video_paths", validVideoArray);
            }
            if (title != null && title.length() > 0) {
                data.put("title", title);
            }
            if (desc != null && desc.length() > 0) {
                data.put("desc", desc);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        openTapMoment(config, MOMENT_TYPE_PUBLISH_VIDEO, data);
    }

    /**
     * Same as the three-argument version but also sends image_paths; the show type stays
     * PUBLISH_VIDEO.
     */
    public static void publishVideoMoment(Config config, String[] videoPathArray, String[] imagePathArray, String title, String desc) {
        checkInit();
        JSONArray validVideoArray = FilePicker.getFileValidPathArray(videoPathArray, activityWeakReference.get());
        JSONArray validImageArray = FilePicker.getFileValidPathArray(imagePathArray, activityWeakReference.get());
        JSONObject data = new JSONObject();
        try {
            if (validVideoArray != null && validVideoArray.length() > 0) {
                data.put("video_paths", validVideoArray);
            }
            if (validImageArray != null && validImageArray.length() > 0) {
                data.put("image_paths", validImageArray);
            }
            if (title != null && title.length() > 0) {
                data.put("title", title);
            }
            if (desc != null && desc.length() > 0) {
                data.put("desc", desc);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        openTapMoment(config, MOMENT_TYPE_PUBLISH_VIDEO, data);
    }

    /**
     * Builds image_paths and content under the PUBLISH_CONTENT type; empty arrays and empty
     * content are left out of the payload.
     */
    public static void publishMoment(Config config, String[] imagePathArray, String content) {
        checkInit();
        JSONArray validImageArray = FilePicker.getFileValidPathArray(imagePathArray, activityWeakReference.get());
        JSONObject data = new JSONObject();
        try {
            if (validImageArray != null && validImageArray.length() > 0) {
                data.put("image_paths", validImageArray);
            }
            if (content != null && content.length() > 0) {
                data.put("content", content);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        openTapMoment(config, MOMENT_TYPE_PUBLISH_CONTENT, data);
    }

    /**
     * 用户主页
     * @param config
     * @param uuid
     */
    public static void openUserMoment(Config config, String uuid) {
        Log.d("moment", "openUserMoment id = " + uuid);
        checkInit();
        // The uuid goes under "id", which getUrlExtra encodes into openId for the user route.
        JSONObject params = new JSONObject();
        try {
            params.put("id", uuid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        openTapMoment(config, MOMENT_TYPE_USER_DOMAIN, null, params);
    }

    /**
     * 用户主页
     * @param config
     * @param tapId
     */
    private static void openUserMomentById(Config config, String tapId) {
        Log.d("moment", "openUserMomentById id = " + tapId);
        checkInit();
        // "tap_id" is copied raw into the route's id parameter, and is used only because no "id"
        // key is present.
        JSONObject params = new JSONObject();
        try {
            params.put("tap_id", tapId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        openTapMoment(config, MOMENT_TYPE_USER_DOMAIN, null, params);
    }


    private static void openTapMoment(Config config, int displayType, JSONObject data) {
        openTapMoment(config, displayType, data, null);
    }

    /**
     * config must be non-null since its orientation is always read. Token fields appear only after
     * setLoginToken, data becomes "" when null, and params is added only when given.
     */
    private static void openTapMoment(Config config, int displayType, JSONObject data, JSONObject params) {
        Bundle bundle = new Bundle();
        // showMomentDialog ignores any Bundle whose type is not "moment".
        bundle.putString("type", "moment");
        bundle.putString("client_id", clientId);
        if (accessToken != null) {
            bundle.putString("access_token", accessToken.access_token);
            bundle.putString("token_type", accessToken.token_type);
            bundle.putString("mac_algorithm", accessToken.mac_algorithm);
            bundle.putString("kid", accessToken.kid);
            bundle.putString("mac_key", accessToken.mac_key);
        }
        bundle.putInt("orientation", config.orientation);
        bundle.putInt("show_type", displayType);
        bundle.putString("data", data == null ? "" : data.toString());
        if(params != null){
            bundle.putString("params", params.toString());
        }
        TapTapMomentPlatform.showMomentDialog(bundle);
    }

    public static void closeMoment() {
        // When the dialog is not yet showing, the close is queued as a Runnable on the existing
        // dialog; if no dialog reference exists, setMomentShowCallback drops it and nothing
        // closes.
        if (TapTapMomentPlatform.isShowing()) {
            BottomSheet.dismissWhenShow();
            TapTapMomentPlatform.closeMomentDialog();
        } else {
            TapTapMomentPlatform.setMomentShowCallback(new Runnable() {
                @Override
                public void run() {
                    BottomSheet.dismissWhenShow();
                    TapTapMomentPlatform.closeMomentDialog();
                }
            });
        }
    }

    public static void closeMoment(String title, String subTitle) {
        // Blank title or subtitle fall back to the built-in texts. Confirm broadcasts
        // CLOSE_CONFIRM, then closes through closeMoment(); cancel only broadcasts CLOSE_CANCEL,
        // and the dialog stays open.
        Alert alert = Alert.newInstance(
                TextUtils.isEmpty(title) ? "提示" : title,
                TextUtils.isEmpty(subTitle) ? "匹配成功，进入游戏" : subTitle,
                "确定", "取消", false, new Alert.ClickStub() {

                    @Override
                    public void onPositive() {
                        super.onPositive();
                        SimpleLocalBroadcastManager.getInstance().sendBroadcast(TAP_MOMENT_CLOSE_CONFIRM_ACTION);
                        closeMoment();
                    }

                    @Override
                    public void onNegative() {
                        super.onNegative();
                        SimpleLocalBroadcastManager.getInstance().sendBroadcast(TAP_MOMENT_CLOSE_CANCEL_ACTION);
                    }
                }
        );
        // Like closeMoment(), the alert is shown now or queued until the dialog reports it is
        // shown; it needs initSdk to have stored an activity.
        if (TapTapMomentPlatform.isShowing()) {
            alert.show(activityWeakReference.get().getFragmentManager(), Alert.TAG);
        } else {
            TapTapMomentPlatform.setMomentShowCallback(new Runnable() {
                @Override
                public void run() {
                    alert.show(activityWeakReference.get().getFragmentManager(), Alert.TAG);
                }
            });
        }
    }

    private static void checkInit() {
        // A missing init and a collected activity raise different messages; this runs before the
        // publish methods call activityWeakReference.get().
        if (activityWeakReference == null || clientId == null) {
            throw new RuntimeException("please init first");
        }

        if (activityWeakReference.get() == null) {
            throw new RuntimeException("invalid activity setting");
        }
    }

    /**
     * Delivers the pending callback from TapTapMomentPlatform.showLoadingForLoginResult and hides
     * its loading dialog; it does nothing if none is pending.
     */
    public static void setHandleLoginResult(boolean success){
        TapTapMomentPlatform.setHandleLoginResult(success);
    }

    public static String getSdkVersion() {
        return "1.2.4";
    }

    public interface TapMomentCallback {
        void onCallback(int code, String message);
    }

    public static class Config {

        /**
         * Defaults to ORIENTATION_DEFAULT (-1), which showMomentDialog maps to full sensor
         * rotation.
         */
        public int orientation = ORIENTATION_DEFAULT;
        public void setOrientation(int orientation){
            this.orientation = orientation;
        }
    }

    /**
     * These values are compared in showMomentDialog: 1 gives portrait, 0 sensor landscape, -1 and
     * 2 full sensor, and any other value keeps the current orientation.
     */
    public static int ORIENTATION_SENSOR = 2;
    public static int ORIENTATION_DEFAULT = -1;
    public static int ORIENTATION_LANDSCAPE = 0;
    public static int ORIENTATION_PORTRAIT = 1;
}
