/*
 * Calls account-server endpoints for the currently logged-in XDUser and reports each outcome to an
 * OnResultListener, using GET_SUCCESS (0) or GET_FAIL (-1) as the code. requestData is the shared
 * POST path for both the token and the real-name info requests. getTapToken keeps a successful
 * response body in the static TAPTAP_TOKEN and reuses it on cached calls until
 * clearCurrentTapToken resets it. validateTapToken and bindTapAccount take the token fields from a
 * JSON object. With no logged-in user, each request method reports GET_FAIL with "not login"
 * instead of sending anything.
 */
package com.xd.sdklib.helper.api;

import android.util.Log;

import com.xd.sdklib.helper.XDHTTPService;
import com.xd.sdklib.helper.XDLoginService;
import com.xd.sdklib.helper.XDUser;
import com.xd.sdklib.helper.http.AsyncHttpResponseHandler;
import com.xd.sdklib.helper.http.RequestParams;
import com.xd.xdsdk.OnResultListener;
import com.xd.xdsdk.XDPlatform;

import org.json.JSONException;
import org.json.JSONObject;

public class TapBindHelper {
    private final static String TAG = "TapBindHelper";


    public final static int GET_SUCCESS = 0;
    public final static int GET_FAIL = -1;
    public final static int GET_CANCEL = -2;
    private static final String GET_TOKEN_URL = "https://api.gamesdk.example/v2/user/getTapToken";
    private static final String GET_USER_INFO = "https://api.gamesdk.example/v2/user/getShimingInfo";
    private static final String VALIDATE_TAP_TOKEN = "https://api.gamesdk.example/v2/user/validate_bind_user";

    /**
     * Holds the raw body of the last successful token response, not a parsed field; it is shared
     * process-wide and is replaced only by getTapToken or cleared by clearCurrentTapToken.
     */
    public static String TAPTAP_TOKEN;


    /**
     * A null listener returns before any request is sent. On success the raw response body is
     * passed through unchanged; either failure overload passes only the message text.
     */
    private static void requestData(String api, final OnResultListener onResultListener) {
        if (onResultListener == null) {
            return;
        }

        XDUser user = XDUser.getUser();
        if (user != null) {
            // is_tmp is "1" for a guest user and "0" otherwise.
            int isLogin = user.isGuester() ? 1 : 0;
            String userToken = user.getToken();

            RequestParams requestParams = new RequestParams();
            requestParams.add("access_token", userToken);
            requestParams.put("is_tmp", "" + isLogin);

            XDHTTPService.post(api, requestParams, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, String response) {
                    super.onSuccess(statusCode, response);
                    onResultListener.onResult(GET_SUCCESS, response);
                }

                @Override
                public void onFailure(int statusCode, String msg, String resp) {
                    super.onFailure(statusCode, msg, resp);
                    onResultListener.onResult(GET_FAIL, msg);
                }

                @Override
                public void onFailure(Throwable t, String strMsg) {
                    super.onFailure(t, strMsg);
                    onResultListener.onResult(GET_FAIL, strMsg);
                }

            });
        } else {
            onResultListener.onResult(GET_FAIL, "not login");
        }
    }


    /**
     * On success the server body is reshaped into an object with encrypted_data (default ""),
     * mobile and user_info; non-success results pass through with their original code and message.
     */
    public static void getUserInfo(final OnResultListener onResultListener) {
        requestData(GET_USER_INFO, new OnResultListener() {

            @Override
            public void onResult(int state, String msg) {
                if (state == GET_SUCCESS) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        JSONObject json = new JSONObject(msg);
                        jsonObject.put("encrypted_data", json.optString("encrypted_data", ""));
                        jsonObject.put("mobile", json.optString("mobile"));

                        // user_info is filled from the locally stored user info, and any error
                        // there is ignored. Fields are put in order, so if idCardNumber is
                        // missing, user_info ends up holding only mobile; a missing user or
                        // unparsable info leaves it empty.
                        JSONObject userInfo = new JSONObject();
                        try {
                            JSONObject xdUserInfo = new JSONObject(XDUser.getUser().getUserInfo());
                            userInfo.put("mobile", xdUserInfo.getString("mobile"));
                            userInfo.put("id_card_number", xdUserInfo.getString("idCardNumber"));
                            userInfo.put("full_name", xdUserInfo.getString("fullName"));
                        } catch (Exception e) {
                        }
                        jsonObject.put("user_info", userInfo);


                        if (onResultListener != null) {
                            onResultListener.onResult(state, jsonObject.toString());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (onResultListener != null) {
                            onResultListener.onResult(GET_FAIL, "");
                        }
                    }
                } else if (onResultListener != null) {
                    onResultListener.onResult(state, msg);
                }
            }
        });
    }


    public static void clearCurrentTapToken() {
        TAPTAP_TOKEN = null;
    }

    /**
     * With isCache true and a stored value, the listener gets it at once with no request.
     * Otherwise the server is asked. Only state 0 (GET_SUCCESS) overwrites the stored value, so a
     * failure keeps the previous one. For example, a first cached call fetches and stores the
     * body, and a second cached call returns that body directly.
     */
    public static void getTapToken(boolean isCache, final OnResultListener onResultListener) {
        if (isCache && TAPTAP_TOKEN != null) {
            if (onResultListener != null) {
                onResultListener.onResult(GET_SUCCESS, TAPTAP_TOKEN);
            }
            return;
        }
        OnResultListener realListener = new OnResultListener() {
            @Override
            public void onResult(int state, String doc) {
                if (state == 0) {
                    TAPTAP_TOKEN = doc;
                }
                if (onResultListener != null) {
                    onResultListener.onResult(state, doc);
                }
            }
        };
        Log.d(TAG, " request token from server===");
        requestData(GET_TOKEN_URL, realListener);
    }

    /**
     * A null listener or object returns without any callback. Unlike requestData, no is_tmp flag
     * is sent, and optString sends "" for a missing mac_key or kid instead of failing.
     */
    public static void validateTapToken(JSONObject obj, final OnResultListener onResultListener) {
        if (onResultListener == null || obj == null) return;

        XDUser user = XDUser.getUser();
        if (user != null) {
            RequestParams requestParams = new RequestParams();
            requestParams.put("access_token", user.getToken());
            requestParams.put("mac_key", obj.optString("mac_key"));
            requestParams.put("kid", obj.optString("kid"));
            XDHTTPService.post(VALIDATE_TAP_TOKEN, requestParams, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, String response) {
                    onResultListener.onResult(GET_SUCCESS, response);
                }

                @Override
                public void onFailure(int statusCode, String msg, String resp) {
                    onResultListener.onResult(GET_FAIL, msg);
                }

                @Override
                public void onFailure(Throwable t, String strMsg) {
                    onResultListener.onResult(GET_FAIL, strMsg);
                }
            });
        } else {
            onResultListener.onResult(GET_FAIL, "not login");
        }


    }

    /**
     * Passes the app id and five token fields (missing ones become "") to
     * XDLoginService.bindTapTap, which is then responsible for calling the listener.
     */
    public static void bindTapAccount(JSONObject obj, OnResultListener onResultListener) {
        if (onResultListener == null || obj == null) return;

        XDUser user = XDUser.getUser();
        if (user != null) {
            new XDLoginService().
                    bindTapTap(onResultListener, XDPlatform.getAppid(), obj.optString("mac_key"), obj.optString("kid"), obj.optString("token_type"), obj.optString("access_token"), obj.optString("mac_algorithm"));
        } else {
            onResultListener.onResult(GET_FAIL, "not login");
        }

    }

}
