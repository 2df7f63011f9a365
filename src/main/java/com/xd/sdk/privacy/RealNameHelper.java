/*
 * Posts a name and an ID number to the real-name endpoint and turns the response into Callback
 * calls: the parsed JSON on success, or a single message string on failure. That string is the
 * server's error_description, the generic 认证失败 when that field is absent, or a fixed network-error
 * text when no JSON body came back. A null callback makes every outcome silent apart from logging.
 */
package com.xd.sdk.privacy;

import android.util.Log;

import com.xd.sdk.Callback;
import com.xd.sdklib.helper.XDHTTPService;
import com.xd.sdklib.helper.http.JsonHttpResponseHandler;
import com.xd.sdklib.helper.http.RequestParams;
import com.xd.xdsdk.XDPlatform;

import org.json.JSONObject;

public class RealNameHelper
{
    private static final String API_REAL_NAME = "https://api-sdk.xd.com/v1/user/user_fcm_set";

    public static final String TAG = RealNameHelper.class.getSimpleName();

    public static void fetch(String name, String id, String accessToken, boolean isTmp, final Callback callback)
    {
        RequestParams params = new RequestParams();
        params.put("access_token", accessToken);
        // The server receives is_tmp as the string "1" or "0".
        params.put("is_tmp", isTmp ? "1" : "0");
        params.put("realname", name);
        params.put("realid", id);

        XDHTTPService.post(API_REAL_NAME, params, new JsonHttpResponseHandler()
        {
            @Override
            public void onSuccess(JSONObject json)
            {
                Log.i(TAG, XDPlatform.buildMessage(""));
                if (callback != null)
                {
                    callback.onSuccess(json);
                }
            }

            @Override
            public void onFailure(Throwable e)
            {
                Log.e(TAG, XDPlatform.buildMessage(""));
                if (callback != null)
                {
                    // A failure without a JSON body always gives the fixed network-error message,
                    // whatever the Throwable was.
                    callback.onFailure("网络连接失败，请稍后再试！");
                }
            }

            @Override
            public void onFailure(Throwable e, JSONObject json)
            {
                Log.e(TAG, XDPlatform.buildMessage(""));
                // Reads error_description from the error body, or gives the generic "认证失败" if
                // the field is absent. A null json would throw here.
                String msg = json.optString("error_description", "认证失败");
                if (callback != null)
                {
                    callback.onFailure(msg);
                }
            }
        });
    }

}
