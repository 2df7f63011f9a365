/*
 * Shows a full-screen web page inside a dialog fragment and connects it to native features through
 * a named-handler JavaScript bridge. onCreateView reads the launch arguments (client id, locale,
 * orientation, token fields, URL suffix, optional file data) and registers a connectivity
 * receiver. onViewCreated binds the views, registers every bridge handler through initWebView, and
 * posts the page load so it runs after the window is laid out. Handlers either answer through
 * their response callback or post what-codes to ForumHandler, which changes views on the main
 * looper. File choosers and the login screen return through onActivityResult. onDestroyView
 * releases the receivers, and onDestroy tears down the WebView.
 */
package com.tds.moment.view;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.DialogFragment;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.taptap.forum.AndroidBug5497Workaround;
import com.taptap.forum.forum.JavaScriptBridgeWebView;
import com.taptap.sdk.AccessToken;
import com.tds.common.permission.RequestPermissionCallback;
import com.tds.common.permission.TdsPermission;
import com.tds.moment.LongClickHandler;
import com.tds.moment.ScreenHelper;
import com.tds.moment.TapTapMomentPlatform;
import com.tds.moment.TapTapMomentSdk;
import com.tds.moment.Utils;
import com.tds.moment.XDSDKHelper;
import com.tds.moment.notch.NotchTools;
import com.tds.moment.utils.ActivityUtils;
import com.tds.moment.utils.DeviceUtils;
import com.tds.moment.utils.SimpleLocalBroadcastManager;

import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The dialog's lifetime bounds the WebView, its bridge handlers and both receivers. Most fields
 * are written in onCreateView or onViewCreated and read later by handlers and callbacks.
 */
public class MomentDialog extends DialogFragment {
    /**
     * onActivityResult uses this request code to hand the picked Uri back to whichever upload
     * callback is pending.
     */
    public static final int FILE_CHOOSER_RESULT_CODE = 10000;
    /**
     * Used when loginByTap starts LoginResultActivity; onActivityResult answers loginCallback when
     * a result with this code arrives.
     */
    public static final int TAP_LOGIN_REQUEST_CODE = 11000;
    /**
     * No shown code sends or handles this what-code, so changing it affects nothing in this class.
     */
    private static final int ON_LONG_CLICK_SAVE_IMAGE = 1;
    /**
     * ForumHandler.handleMessage switches on these what-codes, so every value must stay distinct
     * from the others.
     */
    private static final int HIDE_CLOSE = 0x10;
    private static final int SHOW_CLOSE = 0x11;
    private static final int CLEAR_CACHE = 0x20;
    private static final int HIDE_LOADING = 0x14;
    private static final int SHOW_LOADING = 0x15;
    /**
     * A result with this request code is answered through the callback field, using the "content"
     * string from the result extras.
     */
    private static final int OPEN_WEB_VIEW_FRAGMENT_REQUEST_CODE = 10001;
    /**
     * Registered in onCreateView and unregistered in onDestroyView. The field is reused when the
     * view is rebuilt, so only one instance exists per fragment.
     */
    private NetworkReceiver networkReceiver;
    private DeviceInfoReceiver deviceInfoReceiver;
    private String clientId = "";
    /**
     * Orientation restored on dismiss. SCREEN_ORIENTATION_UNSPECIFIED is -1, which fails the
     * greater-than -1 test in onDismiss, so this initial value means nothing is restored. It stays
     * -1 only when no arguments bundle was supplied.
     */
    private int originOrientataion = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    /**
     * These token fields come from the arguments. getAccessToken returns them as JSON when
     * XDSDKHelper is absent, and loginByTap opens the login screen only while accessToken is
     * empty.
     */
    String accessToken;
    String kid;
    String tokenType;
    String macAlgorithm;
    String macKey;
    /**
     * Appended verbatim after the base URL and the client-id path segment when the page is loaded.
     */
    String urlExtra;
    private String site;
    private Locale locale;
    private ImageButton close;
    private TTMGifView loading;
    /**
     * Set once, after layout, in the runnable posted from onViewCreated. It adds a top margin to
     * the close button in portrait and is reported as the NOTCH field.
     */
    private boolean isNotch = false;
    private FrameLayout root;
    private JavaScriptBridgeWebView mWebView;
    /**
     * Several bridge handlers skip their work, or answer with an error, while this is null.
     * onDestroy clears all of its pending messages and runnables.
     */
    private ForumHandler handler;
    private String baseUrl;
    /**
     * Answered in onActivityResult for OPEN_WEB_VIEW_FRAGMENT_REQUEST_CODE and set to null in
     * onDestroy.
     */
    private JavaScriptBridgeWebView.WebViewJavascriptBridgeResponseCallback callback;
    /**
     * These hold the pending chooser callbacks: the single-Uri form from openFileChooser and the
     * array form from onShowFileChooser. Each is answered once, with null on permission denial or
     * cancel, and then set to null, so the page's chooser is not left waiting.
     */
    private ValueCallback<Uri> uploadMessage;
    private ValueCallback<Uri[]> uploadMessageAboveL;
    /**
     * Set by setResultCallback. It is posted to the WebView on the next activity result of any
     * request code and then cleared, so it runs at most once.
     */
    private Runnable afterResultRunnable;
    /**
     * Created only when the arguments carry "data". getMomentConfig, getFileData and request
     * interception all do nothing while it is null.
     */
    private FilePicker filePicker;
    /**
     * 处理登录的时候regHandler的回调
     */
    private JavaScriptBridgeWebView.WebViewJavascriptBridgeResponseCallback loginCallback;
    private NetworkErrorDialog networkErrorDialog;
    private RelativeLayout moment;
    /**
     * True from the moment the file chooser starts until any activity result arrives. isShowing
     * reports false during that time.
     */
    private boolean isRequestFile = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        // Without a bundle, every field keeps its initial value; for example, clientId stays the
        // empty string.
        if (arguments != null) {
            clientId = arguments.getString("client_id");
            if (arguments.getSerializable("locale") != null) {
                locale = (Locale) arguments.getSerializable("locale");
            }
            // A missing "orientation" key yields 0 here, not -1. A value of 0 passes the check in
            // onDismiss, so that orientation is still requested on dismiss.
            originOrientataion = arguments.getInt("orientation", 0);
            // site defaults to "cn". Both branches below assign the same base URL, so the site
            // value does not change which page is loaded.
            site = arguments.getString("site", "cn");
            if (site.equals("io")) {
                baseUrl = "https://tds-moment.taptap.com/";
            } else {
                baseUrl = "https://tds-moment.taptap.com/";
            }
            accessToken = arguments.getString("access_token");
            tokenType = arguments.getString("token_type");
            macAlgorithm = arguments.getString("mac_algorithm");
            kid = arguments.getString("kid");
            macKey = arguments.getString("mac_key");
            urlExtra = arguments.getString("url_extra");
            String data = arguments.getString("data");
            // The presence of "data" is the only thing that enables the file-related bridge
            // handlers and URL interception.
            if (data != null) {
                filePicker = new FilePicker(data);
            }
        }
        Activity context = getActivity();
        // The layout is inflated only when an activity is attached. Returning null skips
        // onViewCreated entirely, so no WebView or handlers are set up in that case.
        if (context != null) {
            if (networkReceiver == null) {
                networkReceiver = new NetworkReceiver();
            }
            // Paired with the unregister in onDestroyView. Registering again on a rebuilt view
            // uses the same receiver object.
            context.registerReceiver(networkReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
            // The layout id is resolved by name at runtime through Utils.getLayoutId; the views
            // below are looked up by name in the same way.
            return inflater.inflate(Utils.getLayoutId(getActivity(), "ttos_moment_fragment_moment"), container, false);
        } else {
            return null;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Activity activity = getActivity();
        // The fragment can be detached by the time its view is delivered. Nothing is wired in that
        // case, and later code that dereferences mWebView assumes this path ran.
        if (activity == null) {
            return;
        }
        // The handler is created before initWebView, so bridge handlers that test it against null
        // find it already set.
        handler = new ForumHandler(this);
        mWebView = view.findViewById(Utils.getViewId(getActivity(), "webview"));
        root = view.findViewById(Utils.getViewId(getActivity(), "root"));
        moment = view.findViewById(Utils.getViewId(getActivity(), "sdk_fg_forum_container"));
        close = view.findViewById(Utils.getViewId(getActivity(), "close"));
        loading = view.findViewById(Utils.getViewId(getActivity(), "loading"));
        // The close button dismisses the whole dialog instead of stepping back through page
        // history; the back key does the history step.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        AndroidBug5497Workaround.assistActivity(root);
        initWebView();
        // Each ACTION_BATTERY_CHANGED broadcast calls onDeviceInfoDidChange, which pushes a fresh
        // device JSON to the page. The receiver is released in onDestroyView.
        deviceInfoReceiver = new DeviceInfoReceiver(this);
        activity.registerReceiver(deviceInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        String userAgent = mWebView.getSettings().getUserAgentString();
        // Prepends an app tag and version to the system user-agent string, with no separator
        // between them. The page sees the combined string on every request.
        mWebView.getSettings().setUserAgentString("TapMomentAndroid/" + "1.0.0.a" + userAgent);
        View decorView = activity.getWindow().getDecorView();
        final Window window = activity.getWindow();
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Posting defers notch detection, layout and the first load until the decor view has run
        // its pending work. isAdded guards against the fragment having been removed in the
        // meantime.
        decorView.post(new Runnable() {
            @Override
            public void run() {
                if (isAdded()) {
                    isNotch = NotchTools.getFullScreenTools().isNotchScreen(window);
                    handleLayout(getOrientation());
                    // The URL is baseUrl, then clientId, then "/", then urlExtra. For example,
                    // clientId "abc" with urlExtra "?x=1" loads baseUrl + "abc/?x=1".
                    mWebView.loadUrl(String.format(baseUrl + "%s/", clientId) + urlExtra);
                    Activity context = getActivity();
                    int state = Utils.getNetworkState(context);
                    // Values of 0 or below are treated as offline. The page load is still issued,
                    // and the error dialog lets the user reload the WebView or close the whole
                    // fragment.
                    if (state <= 0) {
                        networkErrorDialog = new NetworkErrorDialog(context, isNotch, new NetworkErrorDialog.RefreshCallback() {
                            @Override
                            public void onRefresh() {
                                if (mWebView != null) {
                                    mWebView.reload();
                                }
                            }

                            @Override
                            public void onClose() {
                                dismiss();
                            }
                        });
                        networkErrorDialog.show();
                    }
                }
            }
        });
        // The loading animation is resolved by name. It is hidden only when the page calls
        // loadComplete, which sends HIDE_LOADING.
        loading.setMovieResource(Utils.getDrawable(activity, "ttos_moment_loading"));
    }

    @Override
    public void onStart() {
        // Window flags are set before super.onStart, which shows the dialog, so the first frame is
        // already full screen.
        setFullScreen();
        super.onStart();
        // The back key is consumed only when page history can go back. Otherwise back returns
        // false and the dialog's own back handling runs.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return back();
                }
                return false;
            }
        });
        if (mWebView != null) {
            // Tells the page each time the fragment starts again. It is paired with
            // enterBackground in onStop.
            mWebView.callHandler("enterForeground");
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        Log.d("moment","onViewStateRestored data="+savedInstanceState);
        // A non-null bundle means the fragment was rebuilt from saved state. The dialog is then
        // dismissed instead of showing a page rebuilt without its original session.
        if(savedInstanceState != null){
            dismiss();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        mWebView.callHandler("enterBackground");
    }

    /**
     * Returns true when it consumed the back press by moving back in page history. The dialog key
     * listener uses the result, and callers outside this class can use it too.
     */
    public boolean back() {
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return false;
    }

    /**
     * 初始化WebView
     */
    private void initWebView() {
        // Lets page media start playing without a user tap.
        mWebView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        // Reports the handler names registered at call time, as {"name":[...]}, so the page can
        // check for a feature before calling it. Because the lookup happens on each call, the list
        // includes handlers registered later in this method.
        mWebView.registerHandler("supportHandlers", new JavaScriptBridgeWebView.WebViewJavascriptBridgeHandler() {
            @Override
            public void handler(Object data, JavaScriptBridgeWebView.WebViewJavascriptBridgeResponseCallback handlerCallback) {
                JSONObject jd = new JSONObject();
                try {
                    JSONArray ja = new JSONArray();
                    for (String i : mWebView.getRegisteredHandlerNameList()) {
                        ja.put(i);
                    }
                    jd.put("name", ja);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                handlerCallback.onResult(jd);
            }
        });
        // 加载完成后,h5调用api
        mWebView.registerHandler("loadComplete", new JavaScriptBridgeWebView.WebViewJavascriptBridgeHandler() {
            // Hiding is routed through ForumHandler, so the view change runs on the looper the
            // handler was created on, which is the main thread in onViewCreated.
            @Override
            public void handler(Object data, JavaScriptBridgeWebView.WebViewJavascriptBridgeResponseCallback handlerCallback) {
                if (handler != null) {
                    handler.sendMessage(handler.obtainMessage(HIDE_LOADING));
                }
            }
        });
        // 显示关闭按钮
        mWebView.registerHandler("showCloseButton", new JavaScriptBridgeWebView.WebViewJavascriptBridgeHandler() {
            @Override
            public void handler(Object data, JavaScriptBridgeWebView.WebViewJavascriptBridgeResponseCallback handlerCallback) {
                if (handler != null) {
                    handler.sendMessage(handler.obtainMessage(SHOW_CLOSE));
                }
            }
        });
        // Expects a JSONObject with an integer "duration" in milliseconds. Other payloads are
        // ignored, and a missing duration is caught and logged, so the button stays as it is.
        mWebView.registerHandler("hideCloseButton", new JavaScriptBridgeWebView.WebViewJavascriptBridgeHandler() {
            @Override
            public void handler(Object data, JavaScriptBridgeWebView.WebViewJavascriptBridgeResponseCallback handlerCallback) {
                if (!(data instanceof JSONObject)) {
                    return;
                }
                if (handler != null) {
                    try {
                        final int duration = ((JSONObject) data).getInt("duration");
                        // 隐藏关闭按钮，duration毫秒后再显示
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Clears every pending message and runnable on the shared handler
                                // first, so an earlier SHOW_CLOSE timer cannot show the button
                                // early. For example, calls with 3000 and then 1000 leave only the
                                // second timer, and the button reappears 1000 ms after the second
                                // call. Other queued messages, such as HIDE_LOADING, are dropped
                                // as well.
                                handler.removeCallbacksAndMessages(null);
                                handler.sendMessage(handler.obtainMessage(HIDE_CLOSE));
                                handler.sendMessageDelayed(handler.obtainMessage(SHOW_CLOSE), duration);
                            }
                        }, 0);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // 打开浏览器
        mWebView.registerHandler("openBrowser", new JavaScriptBridgeWebView.WebViewJavascriptBridgeHandler() {
            // Acts only on strings that contain the external-browser scheme. The text after the
            // "to=" prefix is passed to Utils.decodeFromBase64, and a non-empty result is opened
            // with ACTION_VIEW. Any other URL is ignored. Non-string data or a missing handling
            // app throws, and the catch only logs it.
            @Override
            public void handler(Object data, JavaScriptBridgeWebView.WebViewJavascriptBridgeResponseCallback handlerCallback) {
                try {
                    String url = (String) data;
                    if (url.length() <= 0) {
                        return;
                    }
                    if (url.contains("tapitk://browser/external")) {
                        String targetBase64 = url.replace("tapitk://browser/external?to=", "");
                        String target = Utils.decodeFromBase64(targetBase64);
                        if (target.length() > 0) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(target));
                            startActivity(intent);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // 获取设备信息
        mWebView.registerHandler("getDeviceInfo", new JavaScriptBridgeWebView.WebViewJavascriptBridgeHandler() {
            // Answers with the JSON string built by deviceInfo2Json, which is "{}" if building it
            // failed.
            @Override
            public void handler(Object data, JavaScriptBridgeWebView.WebViewJavascriptBridgeResponseCallback handlerCallback) {
                handlerCallback.onResult(deviceInfo2Json());
            }
        });
        mWebView.registerHandler("clearCache", new JavaScriptBridgeWebView.WebViewJavascriptBridgeHandler() {
            // Cache and cookies are cleared on the handler's looper through the CLEAR_CACHE case.
            // No reply is sent to the page.
            @Override
            public void handler(Object data, JavaScriptBridgeWebView.WebViewJavascriptBridgeResponseCallback handlerCallback) {
                if (handler != null) {
                    handler.sendMessage(handler.obtainMessage(CLEAR_CACHE));
                }
            }
        });
        mWebView.registerHandler("getAccessToken", new JavaScriptBridgeWebView.WebViewJavascriptBridgeHandler() {
            // When XDSDKHelper is present, the token comes from getCurrentTapToken and the method
            // returns before building local JSON. Otherwise the five argument fields are returned
            // as a JSON string; null fields are left out by JSONObject.put. No reply is sent when
            // handler is null.
            @Override
            public void handler(Object data, final JavaScriptBridgeWebView.WebViewJavascriptBridgeResponseCallback handlerCallback) {
                if (handler != null) {
                    JSONObject jd = new JSONObject();
                    if (XDSDKHelper.hasXDSdk()) {
                        XDSDKHelper.getCurrentTapToken(false, new XDSDKHelper.InvokeHandler() {
                            @Override
                            public void onResult(int code, String data) {
                                if (code == 0) {
                                    handlerCallback.onResult(data);
                                } else {
                                    // Failures here use the {"err","msg"} shape from
                                    // errResponse2Json, not the {"error","error_description"}
                                    // shape used by getTapToken.
                                    String jsonResult = errResponse2Json("failed", data);
                                    handlerCallback.onResult(jsonResult);
                                }
                            }
                        });
                        return;
                    }
                    try {
                        jd.put("access_token", accessToken);
                        jd.put("kid", kid);
                        jd.put("token_type", tokenType);
                        jd.put("mac_algorithm", macAlgorithm);
                        jd.put("mac_key", macKey);
                        handlerCallback.onResult(jd.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                        handlerCallback.onResult(errResponse2Json("empty"));
                    }
                }
            }
        });
        mWebView.registerHandler("bindTapAccount", new JavaScriptBridgeWebView.WebViewJavascriptBridgeHandler() {
            // Binding runs only when XDSDKHelper is present and data is a JSONObject with a "tip"
            // key. Every other case, including a missing tip, falls through to the "no xdsdk"
            // reply. After a successful bind, the current token is fetched and returned, and code
            // -2 is answered as a cancel.
            @Override
            public void handler(Object data, final JavaScriptBridgeWebView.WebViewJavascriptBridgeResponseCallback handlerCallback) {
                if (handler != null) {
                    if (XDSDKHelper.hasXDSdk()) {
                        if (data instanceof JSONObject) {
                            if (((JSONObject) data).has("tip")) {
                                try {
                                    XDSDKHelper.openBindTapDialog(new XDSDKHelper.InvokeHandler() {
                                        @Override
                                        public void onResult(int code, String data) {
                                            if (code == 0) {
                                                XDSDKHelper.getCurrentTapToken(false, new XDSDKHelper.InvokeHandler() {
                                                    @Override
                                                    public void onResult(int code, String data) {
                                                        if (code == 0) {
                                                            handlerCallback.onResult(data);
                                                        } else {
                                                            handlerCallback.onResult(errResponse2Json("failed", data));
                                                        }
                                                    }
                                                });
                                            } else if (code == -2) {
                                                handlerCallback.onResult(errResponse2Json("cancel", "取消绑定"));
                                            } else {
                                                handlerCallback.onResult(errResponse2Json("failed", data));
                                            }
                                        }
                                    });
                                } catch (Exception e) {
                                    handlerCallback.onResult(errResponse2Json("failed", e.getLocalizedMessage()));
                                }
                                // This return stops the fall-through "no xdsdk" reply from being
                                // sent as a second answer.
                                return;
                            }
                        }
                    }
                    handlerCallback.onResult(errResponse2Json("no xdsdk"));
                }
            }
        });
        mWebView.registerHandler("getPrivateUserInfo", new JavaScriptBridgeWebView.WebViewJavascriptBridgeHandler() {
            // Passes the result of XDSDKHelper.getUserInfo through unchanged on code 0. Any other
            // code is wrapped as a "failed" error, and a missing XDSDKHelper gets the "no xdsdk"
            // reply.
            @Override
            public void handler(Object data, final JavaScriptBridgeWebView.WebViewJavascriptBridgeResponseCallback handlerCallback) {
                if (handler != null) {
                    if (XDSDKHelper.hasXDSdk()) {
                        XDSDKHelper.getUserInfo(new XDSDKHelper.InvokeHandler() {
                            @Override
                            public void onResult(int code, String data) {
                                if (code == 0) {
                                    handlerCallback.onResult(data);
                                } else {
                                    handlerCallback.onResult(errResponse2Json("failed", data));
                                }
                            }
                        });
                    } else {
                        handlerCallback.onResult(errResponse2Json("no xdsdk"));
                    }
                }
            }
        });
        mWebView.registerHandler("getMomentConfig", new JavaScriptBridgeWebView.WebViewJavascriptBridgeHandler() {
            // Returns the raw "data" string from the arguments, through FilePicker.getData.
            // Without a filePicker the page gets no reply.
            @Override
            public void handler(Object data, JavaScriptBridgeWebView.WebViewJavascriptBridgeResponseCallback handlerCallback) {
                if (filePicker != null) {
                    handlerCallback.onResult(filePicker.getData());
                }
            }
        });
        mWebView.registerHandler("getFileData", new JavaScriptBridgeWebView.WebViewJavascriptBridgeHandler() {
            // Reads one window of a picked file by id, with offset defaulting to 0 and limit to
            // 10000. For example, {"id":"a","offset":10000} asks for the second 10000-unit window.
            // A null read becomes an empty string, and the reply is {"data":...}. data must be a
            // JSONObject.
            @Override
            public void handler(Object data, JavaScriptBridgeWebView.WebViewJavascriptBridgeResponseCallback handlerCallback) {
                if (filePicker != null) {

                    JSONObject jsonObject = (JSONObject) data;
                    try {
                        String id = jsonObject.getString("id");
                        int offset = jsonObject.optInt("offset", 0);
                        int length = jsonObject.optInt("limit", 10000);
                        String fileData = filePicker.getFileData(id, offset, length);
                        if (fileData == null) {
                            fileData = "";
                        }
                        JSONObject obj = new JSONObject();
                        obj.put("data", fileData);
                        handlerCallback.onResult(obj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        mWebView.registerHandler("closeMoment", new JavaScriptBridgeWebView.WebViewJavascriptBridgeHandler() {
            // data must be a JSONObject. A state of 0 maps to the cancel action, 2 to the fail
            // action, and any other value, including 1 or a missing key, to the success action.
            // The message goes out in the broadcast map. The broadcast needs an attached activity,
            // but the dialog is dismissed in every case.
            @Override
            public void handler(Object data, JavaScriptBridgeWebView.WebViewJavascriptBridgeResponseCallback handlerCallback) {
                JSONObject object = (JSONObject) data;
                int state = object.optInt("state", 0);
                String message = object.optString("message", "");
                String action = "";
                if (state == 0) {
                    action = "publish_cancel.moment.taptap.action";
                } else if (state == 2) {
                    action = "publish_fail.moment.taptap.action";
                } else {
                    action = "publish_success.moment.taptap.action";
                }
                Activity context = getActivity();
                if (context != null) {
                    Map<String, String> map = new HashMap<>();
                    map.put("message", message);
                    SimpleLocalBroadcastManager.getInstance().sendBroadcast(action, map);
                }
                dismiss();
            }
        });
        mWebView.registerHandler("sendCertification", new JavaScriptBridgeWebView.WebViewJavascriptBridgeHandler() {
            // data is a Base64 string whose decoded bytes are URL-decoded as UTF-8 and parsed as
            // JSON with "name" and "idCard". The values are forwarded only when XDSDKHelper is
            // present. No reply is sent, and any failure is only logged.
            @Override
            public void handler(Object data, JavaScriptBridgeWebView.WebViewJavascriptBridgeResponseCallback handlerCallback) {
                try {
                    String decode = URLDecoder.decode(new String(Base64.decode(((String) data).getBytes(), Base64.NO_WRAP)), "utf-8");
                    JSONObject object = new JSONObject(decode);
                    String name = object.getString("name");
                    String idCard = object.getString("idCard");
                    if (XDSDKHelper.hasXDSdk()) {
                        XDSDKHelper.sendRealNameInfo(name, idCard);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        mWebView.registerHandler("longClick", new JavaScriptBridgeWebView.WebViewJavascriptBridgeHandler() {
            // Hands the JSON payload and the activity to LongClickHandler. When it finishes, the
            // page's toast handler is called with a 2000 ms duration and success or failure text.
            // Non-JSONObject payloads are ignored.
            @Override
            public void handler(Object data, JavaScriptBridgeWebView.WebViewJavascriptBridgeResponseCallback handlerCallback) {
                if (data instanceof JSONObject) {
                    LongClickHandler.newInstance(((JSONObject) data), new LongClickHandler.ClickEventLifecycleCallback() {
                        @Override
                        public void onFinally(boolean isSuccess) {
                            JSONObject jd = new JSONObject();
                            try {
                                jd.put("message", isSuccess ? "保存成功" : "保存失败");
                                jd.put("duration", 2000);
                                jd.put("type", isSuccess ? "success" : "fail");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            mWebView.callHandler("toast", jd);
                        }
                    }).handler(getActivity());
                }
            }
        });
        mWebView.registerHandler("alert", new JavaScriptBridgeWebView.WebViewJavascriptBridgeHandler() {
            // Shows a native Alert built from title, content, positive, negative and cancelable.
            // Only a button press is reported, as {"negative":"onNegative"} or
            // {"positive":"onPositive"}, so a dismissal by other means gets no reply. It needs an
            // attached activity for its fragment manager.
            @Override
            public void handler(Object data, final JavaScriptBridgeWebView.WebViewJavascriptBridgeResponseCallback handlerCallback) {
                if (data instanceof JSONObject) {
                    final JSONObject object = (JSONObject) data;
                    Alert.newInstance(object.optString("title"), object.optString("content"), object.optString("positive"), object.optString("negative"), object.optBoolean("cancelable"), new Alert.ClickStub() {
                        @Override
                        public void onNegative() {
                            super.onNegative();
                            JSONObject result = new JSONObject();
                            try {
                                result.put("negative", "onNegative");
                                handlerCallback.onResult(result);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onPositive() {
                            super.onPositive();
                            JSONObject result = new JSONObject();
                            try {
                                result.put("positive", "onPositive");
                                handlerCallback.onResult(result);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }).show(getActivity().getFragmentManager(), Alert.TAG);
                }
            }
        });
        mWebView.registerHandler("loginByTap", new JavaScriptBridgeWebView.WebViewJavascriptBridgeHandler() {
            // Acts only when no access token was passed in; with a token present, the page gets no
            // reply. The callback is kept in loginCallback until onActivityResult answers it, and
            // a second call before that replaces the stored callback.
            @Override
            public void handler(Object data, JavaScriptBridgeWebView.WebViewJavascriptBridgeResponseCallback handlerCallback) {
                if (TextUtils.isEmpty(MomentDialog.this.accessToken)) {
                    loginCallback = handlerCallback;
                    Intent intent = new Intent(getActivity(), LoginResultActivity.class);
                    MomentDialog.this.startActivityForResult(intent, TAP_LOGIN_REQUEST_CODE);
                }
            }
        });
        mWebView.registerHandler("getTapToken", new JavaScriptBridgeWebView.WebViewJavascriptBridgeHandler() {
            // Errors here use customErrResponse's {"error","error_description"} shape, and a null
            // handler is reported rather than ignored. Code -2 is answered with a cancelled-login
            // message, and any other failure passes its data on as the description.
            @Override
            public void handler(Object data, final JavaScriptBridgeWebView.WebViewJavascriptBridgeResponseCallback handlerCallback) {
                if (handler != null) {
                    if (XDSDKHelper.hasXDSdk()) {
                        XDSDKHelper.getTapToken(new XDSDKHelper.InvokeHandler() {
                            @Override
                            public void onResult(int code, String data) {
                                if (code == 0) {
                                    handlerCallback.onResult(data);
                                } else {
                                    String msg = code == -2 ? "取消登录" : data;
                                    handlerCallback.onResult(customErrResponse("failed", msg));
                                }
                            }
                        });
                    } else {
                        handlerCallback.onResult(customErrResponse("no xdsdk", "no xdsdk"));
                    }
                } else {
                    handlerCallback.onResult(customErrResponse("failed", "handler empty"));
                }
            }
        });
        mWebView.registerHandler("checkBindTap", new JavaScriptBridgeWebView.WebViewJavascriptBridgeHandler() {
            // Each check answers the page itself when it fails. The && short-circuit therefore
            // guarantees exactly one reply: an error from a check, a format error, or the result
            // of XDSDKHelper.validateTapToken.
            @Override
            public void handler(Object data, final JavaScriptBridgeWebView.WebViewJavascriptBridgeResponseCallback handlerCallback) {
                if (checkHandlerNotNull(handlerCallback) && checkHasXDSdk(handlerCallback)) {
                    if (!(data instanceof JSONObject)) {
                        handlerCallback.onResult(customErrResponse("failed", "accessToken format error"));
                        return;
                    }
                    XDSDKHelper.validateTapToken((JSONObject) data, new XDSDKHelper.InvokeHandler() {
                        @Override
                        public void onResult(int code, String data) {
                            if (code == 0) {
                                handlerCallback.onResult(data);
                            } else {
                                handlerCallback.onResult(customErrResponse("failed", data));
                            }
                        }
                    });
                }
            }
        });
        mWebView.registerHandler("bindTapTap", new JavaScriptBridgeWebView.WebViewJavascriptBridgeHandler() {
            // Follows the same pattern as checkBindTap, but passes the JSONObject to
            // XDSDKHelper.bindTapAccount. Code 0 returns the data unchanged, and anything else
            // becomes a "failed" error.
            @Override
            public void handler(Object data, final JavaScriptBridgeWebView.WebViewJavascriptBridgeResponseCallback handlerCallback) {
                if (checkHandlerNotNull(handlerCallback) && checkHasXDSdk(handlerCallback)) {
                    if (!(data instanceof JSONObject)) {
                        handlerCallback.onResult(customErrResponse("failed", "accessToken format error"));
                        return;
                    }
                    XDSDKHelper.bindTapAccount((JSONObject) data, new XDSDKHelper.InvokeHandler() {
                        @Override
                        public void onResult(int code, String data) {
                            if (code == 0) {
                                handlerCallback.onResult(data);
                            } else {
                                handlerCallback.onResult(customErrResponse("failed", data));
                            }
                        }
                    });
                }
            }
        });
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                super.doUpdateVisitedHistory(view, url, isReload);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                if (Build.VERSION.SDK_INT != Build.VERSION_CODES.LOLLIPOP) {
                    return super.shouldInterceptRequest(view, request);
                }
                if (filePicker != null) {
                    String s = request.getUrl().toString();
                    WebResourceResponse response = filePicker.generateWebResponse(s);
                    if (response != null) {
                        return response;
                    }
                }
                return super.shouldInterceptRequest(view, request);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                if (filePicker != null) {
                    WebResourceResponse response = filePicker.generateWebResponse(url);
                    if (response != null) {
                        return response;
                    }
                }
                return super.shouldInterceptRequest(view, url);
            }
        });
        // Handles new-window requests, file choosers and full-screen custom views such as video.
        mWebView.setWebChromeClient(new WebChromeClient() {
            private View mCustomView;
            private CustomViewCallback mCustomViewCallback;

            // Each new-window request gets a throwaway WebView whose first navigation is handed to
            // the system as ACTION_VIEW and blocked, so pop-up links open outside the dialog.
            // Setting the transport and sending resultMsg is what lets the WebView pass the new
            // window its URL.
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                WebView newWebView = new WebView(view.getContext());
                newWebView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        // 打开浏览器/系统应用
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                        return true;
                    }
                });
                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(newWebView);
                resultMsg.sendToTarget();
                return true;
            }

            // file upload callback
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                uploadMessage = uploadMsg;
                openImageChooserActivity(null);
            }

            // file upload callback
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
                uploadMessage = uploadMsg;
                openImageChooserActivity(new String[]{acceptType});
            }

            // file upload callback
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                uploadMessage = uploadMsg;
                openImageChooserActivity(new String[]{acceptType});
            }

            // file upload callback
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                uploadMessageAboveL = filePathCallback;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    openImageChooserActivity(fileChooserParams.getAcceptTypes());
                }
                return true;
            }


            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                super.onShowCustomView(view, callback);
                if (mCustomView != null) {
                    callback.onCustomViewHidden();
                    return;
                }
                mCustomView = view;
                root.addView(mCustomView);
                mWebView.setVisibility(View.GONE);
                moment.setVisibility(View.GONE);
                mCustomView.setVisibility(View.VISIBLE);
                mCustomView.bringToFront();
                mCustomViewCallback = callback;
            }

            @Override
            public void onHideCustomView() {
                if (mCustomView == null) {
                    return;
                }
                root.removeView(mCustomView);
                mWebView.setVisibility(View.VISIBLE);
                moment.setVisibility(View.VISIBLE);
                mCustomViewCallback.onCustomViewHidden();
                mCustomView = null;
                super.onHideCustomView();
            }
        });
        // This listener always returns false, so every key reaches the WebView's default handling
        // and the dialog key listener.
        mWebView.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                return false;
            }
        });
    }

    /**
     * Answers the page with {"err":"no handler"} and returns false when handler is null. Callers
     * must stop when this returns false, because the reply has already been sent.
     */
    private boolean checkHandlerNotNull(JavaScriptBridgeWebView.WebViewJavascriptBridgeResponseCallback handlerCallback) {
        if (handler == null) {
            handlerCallback.onResult(errResponse2Json("no handler"));
            return false;
        }
        return true;
    }

    /**
     * Same contract as checkHandlerNotNull: the "no xdSDk" reply is already sent when this returns
     * false.
     */
    private boolean checkHasXDSdk(JavaScriptBridgeWebView.WebViewJavascriptBridgeResponseCallback handlerCallback) {
        if (!XDSDKHelper.hasXDSdk()) {
            handlerCallback.onResult(errResponse2Json("no xdSDk"));
            return false;
        }
        return true;
    }

    /**
     * @param acceptTypes 文件类型
     */
    private void openImageChooserActivity(final String[] acceptTypes) {
        // 先动态申请SD卡读权限
        TdsPermission.with(this)
                .forwardSetting("访问相册请求", "开启后才能上传图片视频")
                .permission(Manifest.permission.READ_EXTERNAL_STORAGE)
                .request(new RequestPermissionCallback() {
                    @Override
                    public void onResult(boolean allGranted, List<String> grantedList, List<String> deniedList) {
                        // On denial, both pending callbacks are answered with null and cleared,
                        // and no chooser is opened.
                        if (!allGranted) {
                            if (uploadMessage != null) {
                                uploadMessage.onReceiveValue(null);
                                uploadMessage = null;
                            }
                            if (uploadMessageAboveL != null) {
                                uploadMessageAboveL.onReceiveValue(null);
                                uploadMessageAboveL = null;
                            }
                            return;
                        }
                        Intent chooser = new Intent(Intent.ACTION_GET_CONTENT);
                        chooser.addCategory(Intent.CATEGORY_OPENABLE);
                        if (acceptTypes != null && acceptTypes.length > 0) {
                            chooser.setType(acceptTypes[0]);
                        } else {
                            chooser.setType("image/*");
                        }
                        Intent realIntent = Intent.createChooser(chooser, "Image Chooser");
                        startActivityForResult(realIntent, FILE_CHOOSER_RESULT_CODE);
                        // Set after starting the chooser, so isShowing reports false while it is
                        // on top. onActivityResult clears the flag.
                        isRequestFile = true;
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Any result clears the flag, whatever its request code.
        isRequestFile = false;
        if (afterResultRunnable != null) {
            // Posted to the WebView's queue rather than run inline, and cleared, so the runnable
            // fires once per setResultCallback.
            mWebView.post(afterResultRunnable);
            afterResultRunnable = null;
        }
        if (requestCode == FILE_CHOOSER_RESULT_CODE) {
            // A chooser result with no pending callback is ignored.
            if (null == uploadMessage && null == uploadMessageAboveL) return;
            // A cancelled result, or one with no intent, yields null, which tells the page nothing
            // was picked.
            Uri result = intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();
            // The array callback takes priority when both are set.
            if (uploadMessageAboveL != null) {
                onActivityResultAboveL(requestCode, resultCode, intent);
            } else if (uploadMessage != null) {
                uploadMessage.onReceiveValue(result);
                uploadMessage = null;
            }
        } else if (requestCode == OPEN_WEB_VIEW_FRAGMENT_REQUEST_CODE) {
            if (callback != null) {
                // A missing intent or missing extras throws a NullPointerException here. It is
                // caught, and the callback is answered with an empty string.
                try {
                    Bundle bundle;
                    bundle = intent.getExtras();
                    String result = bundle.getString("content");
                    callback.onResult(result);
                } catch (Exception e) {
                    callback.onResult("");
                }
            }
        } else if (requestCode == TAP_LOGIN_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // The token reaches loginCallback only after showLoadingForLoginResult reports
                // success. A JSONException from building the AccessToken is logged, and the token
                // is still sent. The login-success broadcast goes out right after
                // showLoadingForLoginResult is called, whatever its later outcome.
                String token = intent.getStringExtra("token");
                Intent sendIntent = new Intent("login_success.moment.taptap.action");
                sendIntent.putExtra("token", token);
                Map<String, String> map = new HashMap<>();
                map.put("token", token);
                TapTapMomentPlatform.showLoadingForLoginResult(new TapTapMomentPlatform.LoginResultCallback() {
                    @Override
                    public void onSuccess() {
                        try {
                            TapTapMomentSdk.setLoginToken(new AccessToken(token));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (loginCallback != null) {
                            loginCallback.onResult(token);
                        }
                    }

                    @Override
                    public void onFail() {
                        if (loginCallback != null) {
                            loginCallback.onResult(errResponse2Json("cancel"));
                        }
                    }
                });
                SimpleLocalBroadcastManager.getInstance().sendBroadcast("login_success.moment.taptap.action", map);
            } else {
                // onFail()
                if (loginCallback != null) {
                    loginCallback.onResult(errResponse2Json("cancel"));
                }
            }
        }
    }

    /**
     * Builds the array for uploadMessageAboveL. Multi-select ClipData gives one Uri per item, but
     * a non-null data string replaces that list with a single Uri. Three clip items and no data
     * string give three Uris. A non-OK result or a null intent gives null. The callback is always
     * answered and then cleared.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
        if (requestCode != FILE_CHOOSER_RESULT_CODE || uploadMessageAboveL == null)
            return;
        Uri[] results = null;
        if (resultCode == Activity.RESULT_OK) {
            if (intent != null) {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                if (dataString != null)
                    results = new Uri[]{Uri.parse(dataString)};
            }
        }
        uploadMessageAboveL.onReceiveValue(results);
        uploadMessageAboveL = null;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Called when the activity handles the rotation itself. It moves the close button for the
        // new orientation and pushes device info, whose ORIENTATION field now holds the new value.
        handleLayout(newConfig.orientation);
        onDeviceInfoDidChange();
    }

    /**
     * Makes the dialog window fill the screen with a transparent background. On API 28 and above
     * it also draws into short-edge cutouts. handleLayout calls this again one second after each
     * layout change.
     */
    private void setFullScreen() {
        if (getDialog() == null) {
            return;
        }
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // Removing the decor padding and the default background lets the content reach the
            // window edges.
            window.getDecorView().setPadding(0, 0, 0, 0);
            window.setBackgroundDrawableResource(android.R.color.transparent);
            WindowManager.LayoutParams wlp = window.getAttributes();
            wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
            wlp.height = WindowManager.LayoutParams.MATCH_PARENT;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                WindowManager.LayoutParams cutoutParams = window.getAttributes();
                cutoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams
                        .LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                window.setAttributes(cutoutParams);
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }
            window.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
            window.setAttributes(wlp);
            ScreenHelper.fullScreenImmersive(window);
        }
    }

    @Override
    public void onDestroyView() {
        // Releases the receivers registered in onCreateView and onViewCreated. If no activity is
        // attached, neither is unregistered.
        super.onDestroyView();
        if (getActivity() != null) {
            if (networkReceiver != null) {
                getActivity().unregisterReceiver(networkReceiver);
            }
            if (deviceInfoReceiver != null) {
                getActivity().unregisterReceiver(deviceInfoReceiver);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Pending handler work is dropped first, so no message touches the fragment's views after
        // destruction. The WebView is then detached from its parent and destroyed, and a disappear
        // broadcast tells listeners the dialog is gone.
        super.onDestroy();
        callback = null;
        handler.removeCallbacksAndMessages(null);
        if (mWebView != null) {
            mWebView.removeAllViews();
            ((ViewGroup) mWebView.getParent()).removeView(mWebView);
            mWebView.setTag(null);
            mWebView.clearHistory();
            mWebView.destroy();
            mWebView = null;
        }
        SimpleLocalBroadcastManager.getInstance().sendBroadcast("disappear.moment.taptap.action");
    }

    /**
     * Portrait gives the close button a top margin of 30 dp on notched screens and none otherwise;
     * landscape gives it a 29 dp end margin. Margins are dp times density, so density 3.0 turns 30
     * dp into 90 px. Other orientation values only re-apply full screen. Exceptions, such as from
     * a detached activity, are logged.
     */
    private void handleLayout(int orientation) {
        try {
            float density = getActivity().getResources().getDisplayMetrics().density;
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) close.getLayoutParams();
                if (isNotch) {
                    params.setMargins(0, (int) (30 * density), (int) (0 * density), 0);
                } else {
                    params.setMargins(0, (int) (0 * density), (int) (0 * density), 0);
                }
                params.setMarginEnd((int) (0 * density));
                close.setLayoutParams(params);

                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mWebView.getLayoutParams();
                layoutParams.topMargin = 0;
                mWebView.setLayoutParams(layoutParams);
            } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) close.getLayoutParams();
                params.setMargins(0, (int) (0 * density), (int) (29 * density), 0);
                params.setMarginEnd((int) (29 * density));
                close.setLayoutParams(params);
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mWebView.getLayoutParams();
                layoutParams.topMargin = 0;
                mWebView.setLayoutParams(layoutParams);
            }
            Log.d("moment", "config changed");
            // The window flags are re-applied 1000 ms later through the WebView's message queue.
            mWebView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setFullScreen();
                }
            }, 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pushes the same JSON that getDeviceInfo returns. It runs on battery broadcasts and on
     * configuration changes.
     */
    private void onDeviceInfoDidChange() {
        Log.d("Moment", "deviceStatusDidChange = " + deviceInfo2Json());
        mWebView.callHandler("deviceStatusDidChange", deviceInfo2Json());
    }

    /**
     * Gathers fixed app fields, the locale (the argument locale, else the default), build info,
     * orientation, the notch flag, an optional installed-client flag, and battery and network
     * state. Returns "{}" if anything throws, for example when no activity is attached.
     */
    private String deviceInfo2Json() {
        Log.e(MomentDialog.class.getSimpleName(), "Notch " + NotchTools.getFullScreenTools().isNotchScreen(getActivity().getWindow()));
        String json = "{}";
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("PN", "TapTap");
            jsonObject.put("VN", "1.0.0.a");
            // LANG uses the locale passed in the arguments when present; LOC always reports the
            // device default country.
            jsonObject.put("LANG", locale == null ? Locale.getDefault().toString() : locale.toString());
            jsonObject.put("LOC", Locale.getDefault().getCountry());
            jsonObject.put("PLT", "Android");
            jsonObject.put("MANUFACTURER", Build.MANUFACTURER);
            jsonObject.put("MODEL", Build.MODEL);
            // This field carries the SDK integer, not the release name; for example, API 30 is
            // reported as "30".
            jsonObject.put("VERSION_RELEASE", String.format(Locale.getDefault(), "%d", android.os.Build.VERSION.SDK_INT));
            jsonObject.put("CPU_ARCHITECTURE", getCpuArchitecture());
            jsonObject.put("ORIENTATION", String.valueOf(getOrientation()));
            jsonObject.put("NOTCH", isNotch);
            jsonObject.put("VERSION_CODE", 10204000);
            // The installed-client check runs only with a live activity; otherwise the key is left
            // out.
            if (ActivityUtils.isActivityAlive(getActivity())) {
                jsonObject.put("HAS_TAPTAP_CLIENT", DeviceUtils.isAppExist(getActivity(), "com.taptap"));
            }
            Intent batteryIntent = getActivity().getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            // Level is a truncated percentage of level over scale. For example, 45 of 100 gives
            // 45, and 7 of 15 gives 46, since 46.67 is truncated.
            int level = (int) (((float) batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) / (float) batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1)) * 100);
            int status = batteryIntent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            // BATTERY_STATUS is 0 for any other status, 1 while charging and 2 when full.
            int state = 0;

            if (status == BatteryManager.BATTERY_STATUS_CHARGING) {
                state = 1;
            }
            if (status == BatteryManager.BATTERY_STATUS_FULL) {
                state = 2;
            }
            jsonObject.put("BATTERY_STATUS", state);
            jsonObject.put("BATTERY_LEVEL", level);
            jsonObject.put("NETWORK_TYPE", Utils.getNetworkState(getActivity()));
            json = jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    private int getOrientation() {
        return getResources().getConfiguration().orientation;
    }

    /**
     * Only the first non-null ABI decides the result. A name containing "arm" gives "arm"
     * (arm64-v8a gives arm), one containing "x86" gives "x86" (x86_64 gives x86), and any other
     * name is returned as is. "unKnow" is returned when no ABI is found.
     */
    public static String getCpuArchitecture() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            for (String s : Build.SUPPORTED_ABIS) {
                if (s != null) {
                    if (s.contains("arm")) {
                        return "arm";
                    } else if (s.contains("x86")) {
                        return "x86";
                    } else {
                        return s;
                    }
                }
            }
        } else {
            if (Build.CPU_ABI != null) {
                if (Build.CPU_ABI.contains("arm")) {
                    return "arm";
                } else if (Build.CPU_ABI.contains("x86")) {
                    return "x86";
                } else {
                    return Build.CPU_ABI;
                }
            }
        }
        return "unKnow";
    }


    /**
     * Builds the {"error","error_description"} shape used by getTapToken, checkBindTap and
     * bindTapTap for their own failures. Returns "{}" if building fails.
     */
    private String customErrResponse(String err, String msg) {
        String json = "{}";
        try {
            JSONObject jd = new JSONObject();
            jd.put("error", err);
            jd.put("error_description", msg);
            json = jd.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Builds the {"err","msg"} shape. A null msg removes the key under org.json put semantics, so
     * the reply carries only "err".
     */
    private String errResponse2Json(String err, String msg) {
        String json = "{}";
        try {
            JSONObject jd = new JSONObject();
            jd.put("err", err);
            jd.put("msg", msg);
            json = jd.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Single-key variant; used by the check helpers and by the cancel replies to the login flow.
     */
    private String errResponse2Json(String err) {
        String json = "{}";
        try {
            JSONObject jd = new JSONObject();
            jd.put("err", err);
            json = jd.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * The runnable runs once, on the next activity result of any request code.
     */
    public void setResultCallback(Runnable runnable) {
        this.afterResultRunnable = runnable;
    }

    /**
     * True only when the dialog is visible, no file chooser is pending, and the WebView exists and
     * is visible. It is false while a full-screen custom view is shown, because onShowCustomView
     * hides the WebView.
     */
    public boolean isShowing() {
        return getDialog() != null && getDialog().isShowing() && !isRequestFile && mWebView != null && mWebView.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // -1 means nothing is restored. The orientation is set on the activity returned by
        // TapTapMomentPlatform.getActivity, not on getActivity().
        if (originOrientataion > -1) {
            TapTapMomentPlatform.getActivity().setRequestedOrientation(originOrientataion);
        }
    }

    /**
     * Static, and holds the fragment weakly, so a registered receiver does not keep the fragment
     * alive. Broadcasts are ignored once the fragment has been collected.
     */
    private static class DeviceInfoReceiver extends BroadcastReceiver {

        private final WeakReference<MomentDialog> mFragmentWeRef;

        public DeviceInfoReceiver(MomentDialog fragment) {
            mFragmentWeRef = new WeakReference<>(fragment);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            MomentDialog fragment = mFragmentWeRef.get();
            if (fragment == null) {
                return;
            }
            fragment.onDeviceInfoDidChange();
        }
    }

    /**
     * Non-static, so it reads networkErrorDialog and mWebView of the enclosing fragment directly.
     * It runs on every connectivity broadcast.
     */
    class NetworkReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            int state = Utils.getNetworkState(context);

            // 如果网络恢复，并且有错误弹窗，reload网页，
            if (state > 0 && networkErrorDialog != null && networkErrorDialog.isShowing()) {
                // The reload happens before the error dialog is dismissed, so the page starts
                // loading as soon as the connection returns.
                if (mWebView != null) {
                    mWebView.reload();
                }
                networkErrorDialog.dismiss();
            }
            // 如果网络有变化则通知js
            if (mWebView != null) {
                JSONObject jd = new JSONObject();
                try {
                    jd.put("state", state);
                    Log.d("Moment", " networkStateChanged =" + jd);
                    // The state is forwarded on every broadcast, whether or not the error dialog
                    // was showing.
                    mWebView.callHandler("networkStateChanged", jd);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // 静态Handler
    private static class ForumHandler extends Handler {

        /**
         * Holds the fragment weakly. Every case checks it for null, so messages that arrive after
         * the fragment is collected are dropped.
         */
        private final WeakReference<MomentDialog> mFragmentWeRef;

        ForumHandler(MomentDialog fragment) {
            mFragmentWeRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            MomentDialog fragment = mFragmentWeRef.get();
            switch (msg.what) {
                case CLEAR_CACHE:
                    if (fragment != null) {
                        // true also clears cached disk files. Cookies are then removed: below API
                        // 21 through the CookieSyncManager sequence, otherwise with the
                        // asynchronous removeAllCookies, whose result is ignored.
                        fragment.mWebView.clearCache(true);
                        if (Build.VERSION.SDK_INT < 21) {
                            CookieSyncManager.getInstance().startSync();
                            CookieManager cookieManager = CookieManager.getInstance();
                            cookieManager.removeAllCookie();
                            cookieManager.removeSessionCookie();
                            CookieSyncManager.getInstance().stopSync();
                            CookieSyncManager.getInstance().sync();
                        } else {
                            CookieManager.getInstance().removeAllCookies(new ValueCallback<Boolean>() {
                                @Override
                                public void onReceiveValue(Boolean value) {

                                }
                            });
                        }
                    }
                    break;
                case HIDE_CLOSE:
                    if (fragment != null) {
                        // INVISIBLE keeps the button's layout space, so the page layout does not
                        // shift when the button reappears.
                        fragment.close.setVisibility(View.INVISIBLE);
                    }
                    break;
                case SHOW_CLOSE:
                    if (fragment != null) {
                        fragment.close.setVisibility(View.VISIBLE);
                    }
                    break;
                case SHOW_LOADING:
                    if (fragment != null) {
                        fragment.loading.setVisibility(View.VISIBLE);
                    }
                    break;
                case HIDE_LOADING:
                    if (fragment != null) {
                        fragment.loading.setVisibility(View.INVISIBLE);
                    }
                    break;
            }
        }
    }
}
