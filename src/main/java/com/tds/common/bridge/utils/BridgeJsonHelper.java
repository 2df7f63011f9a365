/*
 * Converts objects to and from JSON text with one shared Gson instance.
 */
package com.tds.common.bridge.utils;

import com.google.gson.Gson;

public class BridgeJsonHelper {
    /**
     * Gson instances hold no per-call state and can be shared across threads.
     */
    private static final Gson GSON = new Gson();

    public static String object2JsonString(Object obj) {
        return GSON.toJson(obj);
    }

    /** The object, or null for malformed or empty JSON. */
    public static <T> T parseJson2Object(Class<T> clazz, String json) {
        try {
            // Gson's parse and syntax exceptions are caught below, so no exception reaches
            // callers.
            return GSON.fromJson(json, clazz);
        } catch (Exception e) {
            return null;
        }
    }
}
