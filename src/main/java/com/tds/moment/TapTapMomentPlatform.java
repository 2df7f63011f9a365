/*
 * Hosts the moment dialog and a login loading indicator on the activity passed to init, holding
 * both dialogs and the activity only through static weak references. showMomentDialog unpacks the
 * Bundle built by TapTapMomentSdk, applies the requested screen orientation, derives the url_extra
 * route from the show type and params, and adds a MomentDialog fragment. isShowing,
 * closeMomentDialog and setMomentShowCallback then work on the weak reference to that same dialog.
 * showLoadingForLoginResult stores one pending LoginResultCallback and shows a loading dialog,
 * which setHandleLoginResult or an 8-second timeout dismisses. init must run before the show
 * methods, since they read getActivity().
 */
package com.tds.moment;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.tds.moment.utils.SimpleLocalBroadcastManager;
import com.tds.moment.view.LoadingDialog;
import com.tds.moment.view.MomentDialog;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TapTapMomentPlatform {

    private static final String MSG_PROGRESS_TIMEOUT = "msg_progress_timeout";

    /**
     * Set only by init; getActivity returns null once the activity has been collected, and throws
     * if init never ran because this field is then null.
     */
    private static WeakReference<Activity> activityWeakReference = null;

    /**
     * Weak references keep the dialogs collectable; every reader checks get() for null before use.
     */
    private static WeakReference<LoadingDialog> loadingDialogWeakReference = null;
    private static WeakReference<MomentDialog> momentDialogWeakReference = null;
    private static final String PUBLISH_FROM = "sdk";

    private final String PUBLISH_VIDEO = "video-editor";
    private final String PUBLISH_CONTENT = "moment-editor";

    private Fragment current;
    private String type;

    /**
     * At most one login callback is pending; a second showLoadingForLoginResult replaces the first
     * before it fires.
     */
    private static LoginResultCallback loginResultCallback;

    protected static void init(Activity host) {
        activityWeakReference = new WeakReference<>(host);
    }

    public static Activity getActivity() {
        return activityWeakReference.get();
    }


    /**
     * Ignores a null bundle and any bundle whose type is not "moment", so only Bundles built like
     * TapTapMomentSdk.openTapMoment open a dialog.
     */
    static void showMomentDialog(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        String type = bundle.getString("type");
        if (type == null || !type.equals("moment")) {
            return;
        }
        String clientId = bundle.getString("client_id");
        Serializable locale = bundle.getSerializable("locale");
        String site = bundle.getString("site");
        String token = bundle.getString("access_token");
        String token_type = bundle.getString("token_type");
        String mac_algorithm = bundle.getString("mac_algorithm");
        String kid = bundle.getString("kid");
        String mac_key = bundle.getString("mac_key");

        // show_type defaults to 0 and is passed to getUrlExtra, where it selects the route
        // component.
        int momentType = bundle.getInt("show_type", 0);
        String publishData = bundle.getString("data");

        String params = bundle.getString("params");

        // Read before the orientation change below, so the dialog receives the orientation the
        // activity had before this call, not the one requested.
        int oldOrientation = getActivity().getRequestedOrientation();

        // A missing key reads as 0, which equals ORIENTATION_LANDSCAPE. Then 1 maps to portrait, 0
        // to sensor landscape, -1 and 2 to full sensor, and any other value leaves the activity's
        // orientation unchanged.
        int orientation = bundle.getInt("orientation", 0);
        if(orientation == TapTapMomentSdk.ORIENTATION_PORTRAIT){
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }else if(orientation == TapTapMomentSdk.ORIENTATION_LANDSCAPE){
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }else if(orientation == TapTapMomentSdk.ORIENTATION_DEFAULT || orientation == TapTapMomentSdk.ORIENTATION_SENSOR){
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }

        MomentDialog fragment = new MomentDialog();
        Bundle data = new Bundle();
        data.putString("client_id", clientId);
        data.putInt("orientation", oldOrientation);
        data.putString("access_token", token);
        data.putString("token_type", token_type);
        data.putString("mac_algorithm", mac_algorithm);
        data.putString("kid", kid);
        data.putString("mac_key", mac_key);
        // If params is not valid JSON the exception is only printed, url_extra is left out of the
        // arguments, and the dialog is still shown.
        try {
            data.putString("url_extra",getUrlExtra(momentType, params));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (locale != null) {
            data.putSerializable("locale", locale);
        }
        data.putString("site", site);

        data.putString("type", type);

        data.putString("data", publishData);

        fragment.setArguments(data);
        fragment.setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Dialog);
        FragmentManager fm = getActivity().getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(fragment, fragment.getClass().getSimpleName());
        // commitAllowingStateLoss lets the add proceed even after the activity has saved its
        // state; the transaction is then lost if that saved state is restored.
        ft.commitAllowingStateLoss();
        // Stored after the commit so that isShowing, closeMomentDialog and setMomentShowCallback
        // address this dialog; the APPEAR broadcast becomes CALLBACK_CODE_MOMENT_APPEAR in
        // TapTapMomentSdk's receiver.
        momentDialogWeakReference = new WeakReference<>(fragment);
        SimpleLocalBroadcastManager.getInstance().sendBroadcast(TapTapMomentSdk.TAP_MOMENT_APPEAR_ACTION);
    }

    /**
     * 关闭
     */
    static void closeMomentDialog() {
        if (isShowing()) {
            momentDialogWeakReference.get().dismiss();
            // Clearing the reference after dismiss makes isShowing return false at once, so later
            // close calls skip the dismissed dialog.
            momentDialogWeakReference.clear();
        }
    }

    public static void showLoadingForLoginResult(LoginResultCallback callback) {
        TapTapMomentPlatform.loginResultCallback = callback;
        showLoading();
    }

    static void setHandleLoginResult(boolean success) {
        // With no pending callback the call does nothing and does not even dismiss the loading
        // dialog. After firing, the callback is cleared, so each showLoadingForLoginResult yields
        // at most one result.
        if (TapTapMomentPlatform.loginResultCallback == null) {
            return;
        }
        dismissLoading();
        if (success) {
            TapTapMomentPlatform.loginResultCallback.onSuccess();
        } else {
            TapTapMomentPlatform.loginResultCallback.onFail();
        }
        TapTapMomentPlatform.loginResultCallback = null;
    }


    private static void showLoading() {
        // The loading dialog is built again when the last one was collected or belongs to an
        // earlier activity, so it is always tied to the activity active now.
        if (loadingDialogWeakReference == null || loadingDialogWeakReference.get() == null
                || loadingDialogWeakReference.get().getOwnerActivity() != getActivity()) {
            LoadingDialog loadingDialog = new LoadingDialog(getActivity());
            loadingDialog.setOwnerActivity(getActivity());
            loadingDialogWeakReference = new WeakReference<>(loadingDialog);
        }
        if (loadingDialogWeakReference.get() != null && !loadingDialogWeakReference.get().isShowing()) {
            loadingDialogWeakReference.get().show();
        }
        // The 8000 ms timeout only hides the dialog and leaves loginResultCallback set, so a later
        // setHandleLoginResult still fires it. Each showLoading schedules a fresh handler, and
        // earlier timeouts stay queued.
        Message msg = Message.obtain();
        msg.obj = MSG_PROGRESS_TIMEOUT;
        new LoadingProgressHandler(getActivity()).sendMessageDelayed(msg, 8000);
    }

    private static void dismissLoading() {
        if (loadingDialogWeakReference != null
                && loadingDialogWeakReference.get() != null
                && loadingDialogWeakReference.get().isShowing()) {
            loadingDialogWeakReference.get().dismiss();
        }
    }

    /**
     * Keeps its own weak reference to the activity current when the timeout was scheduled, and
     * dismisses only while that activity still exists.
     */
    static class LoadingProgressHandler extends Handler {
        WeakReference<Activity> activityWeakReference;

        public LoadingProgressHandler(Activity activity) {
            this.activityWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The identity comparison matches because showLoading always puts the same string
            // constant into obj.
            if (msg.obj == MSG_PROGRESS_TIMEOUT) {
                if (activityWeakReference.get() != null
                        && loadingDialogWeakReference.get() != null
                        && loadingDialogWeakReference.get().isShowing()) {
                    dismissLoading();
                }
            }
        }
    }

    static void setMomentShowCallback(Runnable momentShowCallback) {
        // Does nothing when no dialog was shown, when it was collected, or after closeMomentDialog
        // cleared the reference, so the callback is then dropped.
        if (momentDialogWeakReference != null && momentDialogWeakReference.get() != null) {
            momentDialogWeakReference.get().setResultCallback(momentShowCallback);
        }
    }

    static boolean isShowing() {
        return momentDialogWeakReference != null && momentDialogWeakReference.get() != null && momentDialogWeakReference.get().isShowing();
    }

    /**
     * Returns "" for the COMMON type. Otherwise it returns "?to=" plus the route passed through
     * Utils.encodeToBase64. When params has "id", that value goes through encodeToBase64 under
     * openId and tap_id is ignored; only when id is absent is tap_id copied raw under id.
     */
    private static String getUrlExtra(int momentType, String params) throws JSONException {
        if(momentType == MomentComponent.COMMON.type){
            return "";
        }
        String component = MomentComponent.toComponent(momentType);
        HashMap<String, String> map = new HashMap<>();
        map.put("from", PUBLISH_FROM);
        if(!TextUtils.isEmpty(params)){
            JSONObject jsonObject = new JSONObject(params);
            if(jsonObject.has("id")){
                map.put("openId", Utils.encodeToBase64(jsonObject.getString("id")));
            }else if(jsonObject.has("tap_id")){
                map.put("id", jsonObject.getString("tap_id"));
            }
        }
        String route = "itkMoments://forum/" + component + constructorParams(map);
        return "?to="+ Utils.encodeToBase64(route);
    }

    /**
     * Joins only the entries whose key and value are both non-empty: the first one written starts
     * with '?' and later ones with '&'. An empty map gives "".
     */
    private static String constructorParams(HashMap<String, String> hashMap){
        StringBuilder builder = new StringBuilder();
        for(Map.Entry<String, String> entry: hashMap.entrySet()){
            if(!TextUtils.isEmpty(entry.getKey()) && !TextUtils.isEmpty(entry.getValue())){
                if(builder.toString().contains("?")){
                    builder.append(String.format("&%s=%s",entry.getKey(), entry.getValue()));
                }else{
                    builder.append(String.format("?%s=%s",entry.getKey(), entry.getValue()));
                }
            }
        }
        return builder.toString();
    }

    public interface LoginResultCallback{
        void onSuccess();

        void onFail();
    }
}
