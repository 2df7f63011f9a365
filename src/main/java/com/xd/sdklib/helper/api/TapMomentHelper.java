/*
 * Opens a user's moment page in an optional moment SDK reached only through reflection.
 * hasTapMoment gates both initSdk and openUserMoment by checking that two SDK classes load.
 * openUserMoment first turns an XD user id into a platform id with an HTTP GET, then chooses an
 * SDK method by the returned type and builds the SDK Config from a JSON string through
 * parseConfig. Failures at any step are only logged, and the caller is never notified.
 */
package com.xd.sdklib.helper.api;

import android.app.Activity;
import android.util.Log;

import com.xd.sdklib.helper.XDHTTPService;
import com.xd.sdklib.helper.http.JsonHttpResponseHandler;
import com.xd.xdsdk.OnResultListener;
import com.xd.xdsdk.XDPlatform;

import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Package: com.xd.sdklib.helper.api
 */
public class TapMomentHelper {
    /**
     * These codes are local to getTapIdByXDId's callback and differ from the server's own status
     * field, where 1 means success.
     */
    private static final int STATUS_SUCCESS = 0;
    private static final int STATUS_FAIL = -1;
    /**
     * Positional format: the first argument is the user id and the second the app id.
     */
    private static final String CONVERT_XDID_URL = "https://api.gamesdk.example/v2/user/getTapIdByUserId?user_id=%1$s&client_id=%2$s";

    /**
     * Returns true only if both classes load; a missing one logs and returns false.
     */
    private static boolean hasTapMoment() {
        try {
            Class.forName("com.tds.moment.TapTapMomentSdk");
            Class.forName("com.tds.moment.view.FilePicker");
            return true;
        } catch (ClassNotFoundException e) {
            Log.e("Moment", " not found tapMoment");
        }
        return false;
    }

    public static void initSdk(Activity activity, String appId) {
        if (hasTapMoment()) {
            try {
                Class cls = Class.forName("com.tds.moment.TapTapMomentSdk");
                Method method = cls.getMethod("initSdk", Activity.class, String.class);
                method.invoke(null, activity, appId);
            } catch (Exception e) {
                Log.e("Moment", "init momentSdk fail error = " + e.getMessage());
            }
        }
    }

    /**
     * When the SDK is absent nothing happens, not even a log from the lookup. The config string is
     * parsed only after the id lookup succeeds.
     */
    public static void openUserMoment(final String config, String xdId) {
        Log.d("moment", "openUserMoment by sdk config = " + config + " xdId = " + xdId);
        if (hasTapMoment()) {
            getTapIdByXDId(xdId, new OnResultListener() {
                @Override
                public void onResult(int code, String result) {
                    if (code == 0) {
                        try {
                            JSONObject json = new JSONObject(result);
                            String taptapId = json.getString("id");
                            // type defaults to 1 when absent. A type of 1 uses openUserMomentById,
                            // found with getDeclaredMethod and made accessible so a non-public
                            // method can be called; any other value, such as 2, uses the public
                            // openUserMoment.
                            int type = json.optInt("type", 1);
                            Class cls = Class.forName("com.tds.moment.TapTapMomentSdk");
                            Class configClass = Class.forName("com.tds.moment.TapTapMomentSdk$Config");
                            Method method;
                            if (type == 1) {
                                method = cls.getDeclaredMethod("openUserMomentById", configClass, String.class);
                                method.setAccessible(true);
                            } else {
                                method = cls.getMethod("openUserMoment", configClass, String.class);
                            }
                            // parseConfig returns null on failure, and that null is passed on as
                            // the config argument.
                            method.invoke(null, parseConfig(config), taptapId);
                        } catch (Exception e) {
                            Log.e("moment", "openUserMoment fail reason : " + e.getMessage());
                        }
                    } else {
                        Log.e("moment", "openUserMoment fail reason :  get tapId fail " + (result == null ? "" : result));
                    }
                }
            });
        }
    }


    /**
     * A null, empty or whitespace-only id fails at once with "invalid xdId" and sends no request.
     */
    private static void getTapIdByXDId(String xdId, final OnResultListener callback) {
        if (xdId == null || xdId.trim().length() == 0) {
            if (callback != null) {
                callback.onResult(STATUS_FAIL, "invalid xdId");
            }
            return;
        }

        String url = String.format(CONVERT_XDID_URL, xdId, XDPlatform.getAppid());
        XDHTTPService.get(url, null, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                String msg = "";
                try {
                    // A server status of 1 forwards the whole response JSON as a string. Any other
                    // status forwards the server's msg. A missing status or msg field forwards the
                    // JSON exception message instead.
                    if (response.getInt("status") == 1) {
                        if (callback != null) {
                            callback.onResult(STATUS_SUCCESS, response.toString());
                        }
                        return;
                    } else {
                        msg = response.getString("msg");
                    }
                } catch (JSONException e) {
                    msg = e.getMessage();
                }
                if (callback != null) {
                    callback.onResult(STATUS_FAIL, msg);
                }
            }

            @Override
            public void onFailure(Throwable throwable, String resp) {
                super.onFailure(throwable, resp);
                if (callback != null) {
                    callback.onResult(STATUS_FAIL, resp);
                }
            }

            @Override
            public void onFailure(int statusCode, String msg, String resp) {
                super.onFailure(statusCode, msg, resp);
                if (callback != null) {
                    callback.onResult(STATUS_FAIL, msg);
                }
            }
        });
    }

    /**
     * Requires an integer orientation field. For example, {"orientation":1} yields a new Config
     * after setOrientation(1). A missing field, bad JSON or a reflection error logs and returns
     * null.
     */
    private static Object parseConfig(String config) {
        try {
            JSONObject json = new JSONObject(config);
            int orientation = json.getInt("orientation");
            Class cls = Class.forName("com.tds.moment.TapTapMomentSdk$Config");
            Object mConfig = cls.newInstance();
            Method method = cls.getMethod("setOrientation", int.class);
            method.invoke(mConfig, orientation);
            return mConfig;
        } catch (Exception e) {
            Log.e("Moment", "parse moment config fail error = " + e.getMessage());
        }
        return null;
    }

}
