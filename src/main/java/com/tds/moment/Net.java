/*
 * Runs a GET on a new thread, parses the body as a JSON object and posts exactly one of onSuccess
 * or onError to the main thread. Before the connection, the system property can redirect the
 * request to another server; the path and query are kept. Every exception on the way, from a bad
 * URL to an unparsable body, becomes a NetworkException.
 */
package com.tds.moment;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * A GET of JSON on a background thread, answered on the main thread. A JSON body is an answer
 * whatever the status; the system property "sdk.server", when set, replaces the scheme and host.
 */
public class Net {
    /**
     * Both methods are called on the main thread, and exactly one of them runs for each get.
     */
    public interface Callback<T> {
        void onError(NetworkException e);

        void onSuccess(T data);
    }

    public static void get(final String url, final Map<String, String> headers, final Callback<JSONObject> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Object result;
                try {
                    String target = url;
                    String server = System.getProperty("sdk.server");
                    if (server != null) {
                        target = server + url.replaceFirst("^[a-z]+://[^/]+", "");
                    }
                    HttpURLConnection conn = (HttpURLConnection) new URL(target).openConnection();
                    // 15 seconds each for connecting and for reading, so a stalled server ends in
                    // onError.
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(15000);
                    // headers must not be null; a null map ends in onError.
                    for (Map.Entry<String, String> header : headers.entrySet()) {
                        conn.setRequestProperty(header.getKey(), header.getValue());
                    }
                    // For statuses of 400 and above, the error stream gives the server's error
                    // body. When that stream is null, readAll returns nothing and the empty text
                    // fails to parse.
                    InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
                    // A body that is not a JSON object, such as an array, HTML or empty text,
                    // throws here and becomes an error.
                    result = new JSONObject(new String(readAll(in), "UTF-8"));
                } catch (Exception e) {
                    // String.valueOf turns a missing message into the text "null" rather than a
                    // null message.
                    result = new NetworkException(String.valueOf(e.getMessage()));
                }
                // One final copy of the result lets the main-thread runnable choose between the
                // two callbacks.
                final Object answer = result;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (answer instanceof JSONObject) {
                            callback.onSuccess((JSONObject) answer);
                        } else {
                            callback.onError((NetworkException) answer);
                        }
                    }
                });
            }
        }).start();
    }

    static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        // Stops at a null stream or at the end of input; read returns -1 there.
        for (int n; in != null && (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
