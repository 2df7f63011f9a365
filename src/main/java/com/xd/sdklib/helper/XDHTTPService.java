/*
 * Sends form-encoded GET and POST requests through HttpURLConnection on a shared thread pool and
 * hands each outcome back on the main thread. get and post only build the URL or body. request
 * makes the connection, exchanges cookies with the shared manager, reads the body and then posts
 * one sendResponse call to the handler.
 */
package com.xd.sdklib.helper;

import android.os.Handler;
import android.os.Looper;

import com.xd.sdklib.helper.http.AsyncHttpResponseHandler;
import com.xd.sdklib.helper.http.MyCookieManager;
import com.xd.sdklib.helper.http.RequestParams;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The platform's HTTP client: requests run in the background, answers come on the main thread,
 * and cookies live in the one MyCookieManager. The system property "sdk.server", when set,
 * replaces every request's scheme and host.
 */
public class XDHTTPService {
    /**
     * Cookies are stored and looked up by the original request URI, not by the address rewritten
     * for "sdk.server", so an override server gets the cookies of the host it replaces.
     */
    private static final MyCookieManager cookieManager = new MyCookieManager();
    /**
     * A cached pool makes a new thread when none is idle, so there is no cap on concurrent
     * requests.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * Bound to the main looper so that every handler callback runs on the UI thread, whichever
     * pool thread made the request.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void get(String url, RequestParams params, AsyncHttpResponseHandler handler) {
        String query = params == null ? "" : params.toQueryString();
        request("GET", query.isEmpty() ? url : url + (url.contains("?") ? "&" : "?") + query, null, handler);
    }

    public static void post(String url, RequestParams params, AsyncHttpResponseHandler handler) {
        // A POST always has a body, "" when params is null, so doOutput and the form content type
        // are always set; GET passes null and sends no body.
        request("POST", url, params == null ? "" : params.toQueryString(), handler);
    }

    public static void clearAllCookie() {
        cookieManager.getCookieStore().removeAll();
    }

    /** The address that url stands for: with "sdk.server" set, that server's. */
    public static String address(String url) {
        String server = System.getProperty("sdk.server");
        return server == null ? url : server + url.replaceFirst("^[a-z]+://[^/]+", "");
    }

    private static void request(final String method, final String url, final String body, final AsyncHttpResponseHandler handler) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // These defaults reach the handler when an IOException stops the request early:
                // status 0, null message and content, and the exception as the error.
                int status = 0;
                String message = null;
                String content = null;
                IOException error = null;
                try {
                    // Parsed from the original url only to key the cookie store; the connection
                    // itself goes to address(url).
                    URI uri = URI.create(url);
                    URL target = new URL(address(url));
                    HttpURLConnection conn = (HttpURLConnection) target.openConnection();
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(15000);
                    conn.setRequestMethod(method);
                    // The manager returns the headers (such as Cookie) due for this URI; each
                    // value is added as a separate request property.
                    for (Map.Entry<String, List<String>> header : cookieManager.get(uri, new HashMap<String, List<String>>()).entrySet()) {
                        for (String value : header.getValue()) {
                            conn.addRequestProperty(header.getKey(), value);
                        }
                    }
                    // body is null only for GET, so only POST opens the output stream.
                    if (body != null) {
                        conn.setDoOutput(true);
                        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
                        try (OutputStream out = conn.getOutputStream()) {
                            out.write(body.getBytes("UTF-8"));
                        }
                    }
                    // Sends the request if it has not gone yet and blocks until the status line
                    // arrives or the 15 s read timeout fails.
                    status = conn.getResponseCode();
                    message = conn.getResponseMessage();
                    // Set-Cookie headers are stored even for error statuses, before the body is
                    // read.
                    cookieManager.put(uri, conn.getHeaderFields());
                    // Status 400 and above reads the error stream, which can be null; read then
                    // returns "".
                    content = read(status < 400 ? conn.getInputStream() : conn.getErrorStream());
                } catch (IOException e) {
                    error = e;
                }
                // Copied into finals so the main-thread Runnable can capture them.
                final int finalStatus = status;
                final String finalMessage = message;
                final String finalContent = content;
                final IOException finalError = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Called exactly once per request, on the main thread, with either content
                        // or an error set.
                        handler.sendResponse(finalStatus, finalMessage, finalContent, finalError);
                    }
                });
            }
        });
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        // Stops at end of stream, where read returns -1; a null stream yields an empty result.
        for (int n; in != null && (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        // Decoded as UTF-8 whatever charset the response declares.
        return out.toString("UTF-8");
    }
}
