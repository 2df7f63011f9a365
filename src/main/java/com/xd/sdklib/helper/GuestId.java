/*
 * Keeps one guest id per app by reusing XDStoreToken under the key "guest_id_" plus the app id, so
 * two apps on one device get separate keys.
 */
package com.xd.sdklib.helper;

import android.content.Context;

/**
 * The guest account of this device for one app; "" when there is none. A logout keeps it, so the
 * guest comes back.
 */
public class GuestId extends XDStoreToken {
    public GuestId(Context context, String appid) {
        super(context, "guest_id_" + appid);
    }

    public String getGuestId() {
        return getToken();
    }

    public void setGuestId(String id) {
        setToken(id);
    }

    public void cleanGuestId() {
        cleanToken();
    }
}
