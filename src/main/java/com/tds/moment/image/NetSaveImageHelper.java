/*
 * Runs a download on a new thread. A status of 400 or above fails before any file exists. The file
 * extension comes from the content type, and the body is streamed into a timestamped file in the
 * public Pictures folder. Any failure deletes a partly written file. The callback then runs on the
 * main thread with success true and the file, or false and null.
 */
package com.tds.moment.image;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads an image into the public Pictures folder; the answer comes on the main thread.
 */
public class NetSaveImageHelper {
    public static void download(final String url, final SaveImageCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = null;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    // Rejected here, no file has been created yet.
                    if (conn.getResponseCode() >= 400) {
                        throw new java.io.IOException("HTTP " + conn.getResponseCode());
                    }
                    String type = String.valueOf(conn.getContentType());
                    // The first match wins: "image/png" gives .png, and "image/gif" gives .gif. A
                    // missing type becomes the text "null" and, like any unmatched type, gives
                    // .jpg.
                    String ext = type.contains("png") ? ".png" : type.contains("gif") ? ".gif" : type.contains("webp") ? ".webp" : ".jpg";
                    File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                    // The result is ignored. If the folder cannot be made, opening the output file
                    // throws and the download fails.
                    dir.mkdirs();
                    // The name is the current time in milliseconds, such as
                    // tap_moment_1700000000000.png.
                    file = new File(dir, "tap_moment_" + System.currentTimeMillis() + ext);
                    // try-with-resources closes both streams before success is reported, so the
                    // file is complete when the callback sees it.
                    try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                        byte[] buf = new byte[8192];
                        for (int n; (n = in.read(buf)) > 0; ) {
                            out.write(buf, 0, n);
                        }
                    }
                } catch (Exception e) {
                    if (file != null) {
                        // A failure after the file was opened leaves no partial image behind.
                        file.delete();
                    }
                    file = null;
                }
                final File saved = file;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // success is true exactly when a file survived.
                        callback.callback(saved != null, saved);
                    }
                });
            }
        }).start();
    }
}
