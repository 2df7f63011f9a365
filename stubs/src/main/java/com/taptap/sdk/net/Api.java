/*
 * Stand-in for the sign-in SDK's network layer: it sends the sign-in requests to the server
 * that the system property "sdk.server" names (the project's stub server) and answers on the main
 * looper.
 */
package com.taptap.sdk.net;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class Api {
    public interface ApiCallback<T> {
        void onSuccess(T t);

        void onError(Throwable t);
    }

    /** An error answer of the server; its message is the server's "error" value. */
    public static class ApiException extends Exception {
        public ApiException(String message) {
            super(message);
        }
    }

    /** GET path?name=value... on a background thread; the parsed JSON answer comes on the main looper. */
    public static void get(final String path, final ApiCallback<JSONObject> callback, final String... query) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Object result;
                try {
                    String server = System.getProperty("sdk.server");
                    if (server == null) {
                        throw new ApiException("no sign-in server");
                    }
                    StringBuilder url = new StringBuilder(server).append(path);
                    for (int i = 0; i < query.length; i += 2) {
                        url.append(i == 0 ? '?' : '&').append(query[i]).append('=')
                                .append(URLEncoder.encode(String.valueOf(query[i + 1]), "UTF-8"));
                    }
                    HttpURLConnection conn = (HttpURLConnection) new URL(url.toString()).openConnection();
                    int status = conn.getResponseCode();
                    InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buf = new byte[4096];
                    for (int n; in != null && (n = in.read(buf)) > 0; ) {
                        out.write(buf, 0, n);
                    }
                    JSONObject json = new JSONObject(out.toString("UTF-8"));
                    result = status < 400 ? json : new ApiException(json.optString("error", "HTTP " + status));
                } catch (Exception e) {
                    result = e;
                }
                final Object answer = result;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (answer instanceof JSONObject) {
                            callback.onSuccess((JSONObject) answer);
                        } else {
                            callback.onError((Throwable) answer);
                        }
                    }
                });
            }
        }).start();
    }
}
