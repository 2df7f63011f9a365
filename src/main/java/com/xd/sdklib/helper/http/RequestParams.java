/*
 * Holds request parameters as a map from each key to a list of values, kept in insertion order,
 * and writes them out as a URL-encoded query string.
 */
package com.xd.sdklib.helper.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Form or query parameters, in the order they were given.
 */
public class RequestParams {
    /**
     * LinkedHashMap keeps keys in first-insertion order; because put removes the key first, a
     * replaced key moves to the end.
     */
    private final Map<String, List<String>> params = new LinkedHashMap<>();

    /** Sets the value, replacing any earlier one. */
    public void put(String key, String value) {
        params.remove(key);
        add(key, value);
    }

    /** Adds another value for the key. */
    public void add(String key, String value) {
        List<String> values = params.get(key);
        if (values == null) {
            values = new ArrayList<>();
            params.put(key, values);
        }
        // A null value is stored as empty, so encoding never sees null; e.g. add("a", null) is
        // written as a=.
        values.add(value == null ? "" : value);
    }

    /** k=v&k=v, URL-encoded as UTF-8. */
    public String toQueryString() {
        StringBuilder builder = new StringBuilder();
        try {
            for (Map.Entry<String, List<String>> entry : params.entrySet()) {
                for (String value : entry.getValue()) {
                    // Every value of a key is written, with & only between pairs; e.g. a with [1,
                    // 2] and b with [x y] give a=1&a=2&b=x+y.
                    builder.append(builder.length() == 0 ? "" : "&").append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                            .append('=').append(URLEncoder.encode(value, "UTF-8"));
                }
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return builder.toString();
    }
}
