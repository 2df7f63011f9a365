/*
 * Starts the login as soon as the activity is created, then finishes with the outcome as its
 * result. The callback is registered before logInWithReadPermissions is called. onActivityResult
 * forwards every result to the callback manager, and that forwarding is how the outcome reaches
 * the registered callback.
 */
package com.tds.moment.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.taptap.sdk.CallBackManager;
import com.taptap.sdk.LoginManager;
import com.taptap.sdk.LoginResponse;
import com.taptap.sdk.TapTapLoginCallback;

/**
 * Logs in with TapTap and returns the token JSON as the "token" extra of RESULT_OK; a cancel or
 * an error returns RESULT_CANCELED.
 */
public class LoginResultActivity extends Activity {
    /**
     * Created in onCreate and needed by onActivityResult, which forwards into it.
     */
    private CallBackManager callBackManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        callBackManager = CallBackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callBackManager, new TapTapLoginCallback<LoginResponse>() {
            @Override
            public void onSuccess(LoginResponse response) {
                // Only success carries data: the token's JSON form under the token extra.
                setResult(RESULT_OK, new Intent().putExtra("token", response.token.getJson()));
                finish();
            }

            @Override
            public void onCancel() {
                setResult(RESULT_CANCELED);
                finish();
            }

            @Override
            public void onError(Throwable error) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        // Asks only for the public_profile permission.
        LoginManager.getInstance().logInWithReadPermissions(this, "public_profile");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        callBackManager.onActivityResult(requestCode, resultCode, data);
    }
}
