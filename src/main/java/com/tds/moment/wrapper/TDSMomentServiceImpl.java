/*
 * Adapts bridge calls to the moment SDK's static methods and keeps no state of its own, so each
 * bridge method is a direct pass-through. Methods that take an orientation wrap it in a new config
 * object before forwarding. The login token arrives as a JSON string and is parsed into a token
 * object. Events from the SDK are turned back into JSON strings for the bridge caller.
 */
package com.tds.moment.wrapper;

import android.app.Activity;

import com.taptap.sdk.AccessToken;
import com.tds.common.bridge.BridgeCallback;
import com.tds.common.bridge.utils.BridgeJsonHelper;
import com.tds.moment.TapTapMomentSdk;

import java.util.HashMap;
import java.util.Map;

public class TDSMomentServiceImpl implements TDSMomentService {

    @Override
    public void setMomentCallback(BridgeCallback callback) {
        TapTapMomentSdk.setCallback(new TapTapMomentSdk.TapMomentCallback() {
            @Override
            public void onCallback(int code, String message) {
                // Each SDK event becomes a two-key map serialized by the bridge helper, so a code
                // of 0 with message "ok" reaches the bridge callback as a JSON object holding
                // exactly those two fields.
                Map<String, Object> codeMap = new HashMap<>();
                codeMap.put("code", code);
                codeMap.put("message", message);
                callback.onResult(BridgeJsonHelper.object2JsonString(codeMap));
            }
        });
    }

    @Override
    public void initSdk(String clientId, Activity activity) {
        // The SDK takes the activity first, which is the reverse of the bridge method's parameter
        // order.
        TapTapMomentSdk.initSdk(activity, clientId);
    }

    @Override
    public void setLoginToken(String accessToken) {
        // The string must be JSON that the bridge helper can map onto the token class; malformed
        // input is handled however that helper handles it.
        TapTapMomentSdk.setLoginToken(
                BridgeJsonHelper.parseJson2Object(AccessToken.class, accessToken)
        );
    }

    @Override
    public void getNoticeData() {
        TapTapMomentSdk.getNoticeData();
    }

    @Override
    public void openTapMoment(int orientation) {
        // A fresh config is built on every call, so an orientation passed to one call never
        // carries over to a later one.
        TapTapMomentSdk.Config config = new TapTapMomentSdk.Config();
        config.orientation = orientation;
        TapTapMomentSdk.openTapMoment(config);
    }

    @Override
    public void publishVideoMoment(int orientation, String[] videoPaths, String title, String desc) {
        TapTapMomentSdk.Config config = new TapTapMomentSdk.Config();
        config.orientation = orientation;
        TapTapMomentSdk.publishVideoMoment(config, videoPaths, title, desc);
    }

    @Override
    public void publishVideoMoment(int orientation, String[] videoPaths, String[] imagePaths, String title, String desc) {
        TapTapMomentSdk.Config config = new TapTapMomentSdk.Config();
        config.orientation = orientation;
        TapTapMomentSdk.publishVideoMoment(config, videoPaths, imagePaths, title, desc);
    }

    @Override
    public void closeMoment() {
        TapTapMomentSdk.closeMoment();
    }

    @Override
    public void publishMoment(int orientation, String[] imagePaths, String content) {
        TapTapMomentSdk.Config config = new TapTapMomentSdk.Config();
        config.orientation = orientation;
        TapTapMomentSdk.publishMoment(config, imagePaths, content);
    }

    @Override
    public void closeMoment(String title, String content) {
        TapTapMomentSdk.closeMoment(title, content);
    }
}
