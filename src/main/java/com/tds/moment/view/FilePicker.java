/*
 * Takes a JSON string listing video and image paths, and keeps those paths as the only files the
 * page may read. getFileData returns a slice of a listed file as Base64, so the page can pull the
 * file in chunks. generateWebResponse streams a listed file when the web view requests the
 * local-file URL with the file's path as a query parameter. getFileValidPathArray is a separate
 * static filter that keeps only paths naming readable regular files.
 */
package com.tds.moment.view;

import android.content.Context;
import android.net.Uri;
import android.util.Base64;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceResponse;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.RandomAccessFile;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The files the game hands to the moment page: their data JSON, their content in chunks, and the
 * local URLs that serve them to the page.
 */
public class FilePicker {
    /** the page's own origin, so its previews need no CORS */
    static final String LOCAL_FILE_URL = "https://tds-moment.taptap.com/sdk-local-file?path=";

    private final String data;
    /**
     * An allow-list built once in the constructor. Every read checks it, so any path not listed in
     * the data JSON is refused.
     */
    private final Set<String> files = new HashSet<>();

    public FilePicker(String data) {
        this.data = data;
        try {
            // Malformed or null data throws here and leaves the set empty, so every later read
            // returns null.
            JSONObject json = new JSONObject(data);
            for (String key : new String[]{"video_paths", "image_paths"}) {
                JSONArray paths = json.optJSONArray(key);
                // A missing key makes optJSONArray return null, and that key is skipped.
                for (int i = 0; paths != null && i < paths.length(); i++) {
                    files.add(paths.getString(i));
                }
            }
        } catch (Exception e) {
            // no data: no files
        }
    }

    /** The paths that name readable files, or null for no paths. */
    public static JSONArray getFileValidPathArray(String[] paths, Context context) {
        if (paths == null) {
            return null;
        }
        JSONArray valid = new JSONArray();
        for (String path : paths) {
            // Null, empty, directory and unreadable paths are dropped. For example, {"/a.mp4",
            // null, ""} yields at most ["/a.mp4"].
            if (path != null && path.length() > 0 && new File(path).isFile() && new File(path).canRead()) {
                valid.put(path);
            }
        }
        return valid;
    }

    public String getData() {
        // Null or empty data is reported as an empty JSON object.
        return data == null || data.isEmpty() ? "{}" : data;
    }

    /**
     * Up to length bytes from offset of a handed file, in Base64; "" at its end, null for a file
     * not handed or unreadable.
     */
    public String getFileData(String id, int offset, int length) {
        if (!files.contains(id)) {
            return null;
        }
        try (RandomAccessFile file = new RandomAccessFile(id, "r")) {
            if (offset >= file.length()) {
                return "";
            }
            // The chunk is clamped to the bytes left. For example, reading a 1000-byte file at
            // offset 900 with length 512 gives 100 bytes.
            byte[] chunk = new byte[(int) Math.min(length, file.length() - offset)];
            file.seek(offset);
            file.readFully(chunk);
            // NO_WRAP keeps the whole Base64 text on one line.
            return Base64.encodeToString(chunk, Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }

    /** The response serving a handed file at its local URL, or null for any other URL. */
    public WebResourceResponse generateWebResponse(String url) {
        if (url == null || !url.startsWith(LOCAL_FILE_URL)) {
            return null;
        }
        // The query parameter comes back URL-decoded, so after decoding it must exactly match a
        // path stored from the data.
        String path = Uri.parse(url).getQueryParameter("path");
        if (!files.contains(path)) {
            return null;
        }
        try {
            // The MIME type comes from the file extension, and an unknown extension falls back to
            // application/octet-stream.
            String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(path));
            return new WebResourceResponse(mime == null ? "application/octet-stream" : mime, null, 200, "OK",
                    Collections.singletonMap("Access-Control-Allow-Origin", "*"), new FileInputStream(path));
        } catch (Exception e) {
            return null;
        }
    }
}
