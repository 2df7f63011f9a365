/*
 * Acts as the page for a bridge WebView in tests: messages are built as JSON and posted by
 * reflection to the interface registered as WebViewJavascriptBridgeNative, and replies are read
 * back from the script the native side last evaluated, so call needs the reply to be the newest
 * evaluation.
 */
package stubserver;

import android.webkit.WebView;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Method;

import static org.robolectric.Shadows.shadowOf;

/** Plays the web page's side of a bridge WebView. */
public class Page {
    /** Posts a message to a native handler as the page does. */
    public static void send(WebView webView, String handler, Object data) throws Exception {
        Object nativeSide = shadowOf(webView).getJavascriptInterface("WebViewJavascriptBridgeNative");
        Method post = nativeSide.getClass().getMethod("postMessage", String.class);
        post.setAccessible(true);
        // The callbackId is "cb_" plus the handler name so that call can match the reply; handler
        // "login" must come back with responseId "cb_login".
        JSONObject message = new JSONObject().put("handlerName", handler).put("callbackId", "cb_" + handler);
        // Null data is put as JSONObject.NULL because org.json's put with a null value removes the
        // key, and the message would then carry no "data".
        post.invoke(nativeSide, message.put("data", data == null ? JSONObject.NULL : data).toString());
        ShadowLooper.idleMainLooper();
    }

    /** Posts a message and returns the native side's reply (its responseData). */
    public static Object call(final WebView webView, String handler, Object data) throws Exception {
        final String before = shadowOf(webView).getLastEvaluatedJavascript();
        send(webView, handler, data);
        Await.until(() -> shadowOf(webView).getLastEvaluatedJavascript() != before);
        JSONObject message = lastMessage(webView);
        if (!("cb_" + handler).equals(message.optString("responseId"))) {
            throw new AssertionError("no reply: " + message);
        }
        return message.get("responseData");
    }

    /** The last message native code sent to the page. */
    public static JSONObject lastMessage(WebView webView) throws Exception {
        String js = shadowOf(webView).getLastEvaluatedJavascript();
        // The JSON is everything between the first '(' and the last ')', so for f({"a":1}) it
        // parses {"a":1}; if nothing has been evaluated yet, js is null and this throws.
        return new JSONObject(js.substring(js.indexOf('(') + 1, js.lastIndexOf(')')));
    }
}
