/*
 * Wraps one string in the "xdsdk" preferences file under a key, "xd_token" unless a subclass such
 * as GuestId gives its own. Writes use apply, so they are stored asynchronously.
 */
package com.xd.sdklib.helper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The platform token kept across starts; "" when there is none.
 */
public class XDStoreToken {
    static final String PREFS = "xdsdk";
    private final SharedPreferences prefs;
    private final String key;

    public XDStoreToken(Context context) {
        this(context, "xd_token");
    }

    XDStoreToken(Context context, String key) {
        this.prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        this.key = key;
    }

    public void setToken(String token) {
        // null is stored as "", matching what getToken returns for a missing key.
        prefs.edit().putString(key, token == null ? "" : token).apply();
    }

    public String getToken() {
        return prefs.getString(key, "");
    }

    public void cleanToken() {
        prefs.edit().remove(key).apply();
    }
}
