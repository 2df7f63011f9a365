/*
 * Stand-in for the sign-in SDK's access token: the five fields of the token that the stub
 * server issues, its JSON form, and the current token.
 */
package com.taptap.sdk;

import org.json.JSONException;
import org.json.JSONObject;

public class AccessToken {
    private static AccessToken current;

    public String kid;
    public String access_token;
    public String token_type;
    public String mac_key;
    public String mac_algorithm;

    public AccessToken(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        kid = object.getString("kid");
        access_token = object.getString("access_token");
        token_type = object.optString("token_type", null);
        mac_key = object.getString("mac_key");
        mac_algorithm = object.optString("mac_algorithm", null);
    }

    public String getJson() {
        try {
            return new JSONObject().put("kid", kid).put("access_token", access_token).put("token_type", token_type)
                    .put("mac_key", mac_key).put("mac_algorithm", mac_algorithm).toString();
        } catch (JSONException e) {
            return "{}";
        }
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentToken(AccessToken token) {
        current = token;
    }
}
