/*
 * Reads a whole asset into a String through a 4 KB buffer. try-with-resources closes the stream on
 * every path.
 */
package com.taptap.antiaddiction.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtils {
    /**
     * The whole asset as UTF-8 text; "" without a context or when the file cannot be read.
     */
    public static String getJsonFromAssetsFile(Context context, String fileName) {
        if (context == null) {
            return "";
        }
        try (InputStream in = context.getAssets().open(fileName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // Ends when read returns -1 at the end of the stream.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            // Decodes all the bytes at once, so a multibyte character split across two reads stays
            // whole.
            return out.toString("UTF-8");
        } catch (IOException e) {
            return "";
        }
    }
}
