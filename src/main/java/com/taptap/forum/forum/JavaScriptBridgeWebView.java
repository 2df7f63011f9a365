/*
 * Native side of a two-way message bridge. The page posts JSON strings to an injected object, and
 * onMessage parses each one on the main thread, looks up a handler in a shared map by handlerName
 * and gives it a callback that turns its result into a reply. Replies and native-initiated calls
 * from callHandler both pass through sendToPage, which evaluates a call into the page's global
 * bridge object. Handlers should be registered before the page sends messages, because messages
 * for unknown names are only logged.
 */
package com.taptap.forum.forum;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A WebView whose page and native code call each other's handlers by name. The page posts
 * {"handlerName","data","callbackId"} to the native object; replies and native calls reach the
 * page through window.WebViewJavascriptBridge._handleMessageFromNative. Handlers run on the main
 * thread.
 */
public class JavaScriptBridgeWebView extends WebView {
    private static final String TAG = "JavaScriptBridge";
    /**
     * addJavascriptInterface exposes the object under this name on window, so the page calls
     * window.WebViewJavascriptBridgeNative.postMessage(string).
     */
    public static final String NATIVE_NAME = "WebViewJavascriptBridgeNative";
    private static final String JS_GLOBAL = "window.WebViewJavascriptBridge";

    public interface WebViewJavascriptBridgeHandler {
        void handler(Object data, WebViewJavascriptBridgeResponseCallback callback);
    }

    public interface WebViewJavascriptBridgeResponseCallback {
        void onResult(Object result);
    }

    /**
     * A handler registered twice under one name is replaced. The map keeps registration order, so
     * the name list comes back in that order.
     */
    private final Map<String, WebViewJavascriptBridgeHandler> handlers = new LinkedHashMap<>();
    /**
     * Used both to move page messages onto the main thread and to run evaluateJavascript there.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public JavaScriptBridgeWebView(Context context) {
        super(context);
        init();
    }

    public JavaScriptBridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // The bridge needs JavaScript. DOM storage is turned on for pages that use localStorage.
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void postMessage(String message) {
                onMessage(message);
            }
        }, NATIVE_NAME);
    }

    public void registerHandler(String name, WebViewJavascriptBridgeHandler handler) {
        handlers.put(name, handler);
    }

    public List<String> getRegisteredHandlerNameList() {
        // The list is a copy, so callers can change it without touching the registry.
        return new ArrayList<>(handlers.keySet());
    }

    public void callHandler(String name) {
        // Sends no data; the message then has no "data" key.
        callHandler(name, null);
    }

    public void callHandler(String name, Object data) {
        try {
            // The message has no callbackId, so the page has no way to answer. With Android's
            // org.json, put with a null value drops the key instead of writing null.
            sendToPage(new JSONObject().put("handlerName", name).put("data", data));
        } catch (JSONException e) {
            Log.e(TAG, "callHandler " + name, e);
        }
    }

    private void onMessage(final String message) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    final JSONObject json = new JSONObject(message);
                    // A missing handlerName reads as "", which matches no handler.
                    String name = json.optString("handlerName");
                    WebViewJavascriptBridgeHandler handler = handlers.get(name);
                    if (handler == null) {
                        Log.w(TAG, "no handler " + name);
                        // Returning here sends no reply, so a page callback waiting on callbackId
                        // never fires.
                        return;
                    }
                    Object data = json.opt("data");
                    // JSON null becomes Java null, so handlers see either a missing or a null
                    // "data" simply as null.
                    callHandler(handler, data == JSONObject.NULL ? null : data, new WebViewJavascriptBridgeResponseCallback() {
                        @Override
                        public void onResult(Object result) {
                            // Example: the page sends
                            // {"handlerName":"logout","callbackId":"cb_1"}, and a result r goes
                            // back as {"responseId":"cb_1","responseData":r}. A message without a
                            // callbackId gets no reply.
                            if (json.has("callbackId")) {
                                try {
                                    sendToPage(new JSONObject().put("responseId", json.get("callbackId")).put("responseData", result));
                                } catch (JSONException e) {
                                    Log.e(TAG, "reply", e);
                                }
                            }
                        }
                    });
                } catch (JSONException e) {
                    // Text that is not a JSON object is logged and dropped, with no reply.
                    Log.e(TAG, "bad message " + message, e);
                }
            }
        });
    }

    /** A handler that fails on the page's data is logged; the page gets no answer. */
    private static void callHandler(WebViewJavascriptBridgeHandler handler, Object data, WebViewJavascriptBridgeResponseCallback callback) {
        try {
            handler.handler(data, callback);
        } catch (RuntimeException e) {
            Log.e(TAG, "handler failed", e);
        }
    }

    private void sendToPage(final JSONObject message) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The JSONObject's text is placed in the script as an object literal. The && guard
                // turns the call into a no-op when the page has not defined the global bridge yet,
                // so such messages are lost and not queued.
                evaluateJavascript(JS_GLOBAL + " && " + JS_GLOBAL + "._handleMessageFromNative(" + message + ")", null);
            }
        });
    }
}
