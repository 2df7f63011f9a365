/*
 * Drives one whole session through the SDK using callbacks only. onCreate registers this activity
 * as the callback and starts init. Each success callback then starts the next step: init leads to
 * guest login, login leads to the role and token request, the token answer leads to payment, and
 * any pay outcome leads to logout. A successful logout finishes the activity. Failures other than
 * payment only print, so the chain stops there and the activity stays open.
 */
package example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.xd.xdsdk.OnResultListener;
import com.xd.xdsdk.XDCallback;
import com.xd.xdsdk.XDSDK;

import java.util.HashMap;
import java.util.Map;

/**
 * A game that links the SDK in: it inits, logs in as a guest, sets its role, asks for the TapTap
 * token, pays 6 yuan and logs out, printing every callback it gets.
 */
public class GameActivity extends Activity implements XDCallback {
    public static final String APP_ID = "1001";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The callback is set before initSDK because init reports its outcome through it.
        XDSDK.setCallback(this);
        XDSDK.initSDK(this, APP_ID, 0, null, null, false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        XDSDK.onResume(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        XDSDK.onStop(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results of screens started for a result are handed to the SDK here, so it can finish
        // flows it started, such as payment.
        XDSDK.onActivityResultData(requestCode, resultCode, data);
    }

    private static void print(String line) {
        System.out.println(line);
    }

    public void onInitSucceed() {
        print("onInitSucceed");
        // Login starts only after init has succeeded.
        XDSDK.guestLogin();
    }

    public void onInitFailed(String message) {
        print("onInitFailed " + message);
    }

    public void onLoginSucceed(String uid) {
        print("onLoginSucceed " + uid);
        XDSDK.setRole("role1", "勇者", "10");
        // Payment is started from the token answer whatever its code, so a failed token lookup
        // still leads to the payment.
        XDSDK.getCurrentTapToken(new OnResultListener() {
            @Override
            public void onResult(int code, String result) {
                print("getCurrentTapToken " + code + " " + result);
                Map<String, String> order = new HashMap<>();
                order.put("Product_Price", "600");
                order.put("Product_Name", "60钻石");
                XDSDK.pay(order);
            }
        });
    }

    public void onLoginFailed(String message) {
        print("onLoginFailed " + message);
    }

    public void onLoginCanceled() {
        print("onLoginCanceled");
    }

    public void onPayCompleted() {
        print("onPayCompleted");
        // All three pay outcomes log out, which leads to onLogoutSucceed and then finish.
        XDSDK.logout();
    }

    public void onPayFailed(String message) {
        print("onPayFailed " + message);
        XDSDK.logout();
    }

    public void onPayCanceled() {
        print("onPayCanceled");
        XDSDK.logout();
    }

    public void onLogoutSucceed() {
        print("onLogoutSucceed");
        // Main waits for finish, through isFinishing, to end its loop.
        finish();
    }

    public void onGuestBindSucceed(String message) {
        print("onGuestBindSucceed " + message);
    }

    public void onGuestBindFailed(String message) {
        print("onGuestBindFailed " + message);
    }

    public void onRealNameSucceed() {
        print("onRealNameSucceed");
    }

    public void onRealNameFailed(String message) {
        print("onRealNameFailed " + message);
    }

    public void onProtocolAgreed() {
        print("onProtocolAgreed");
    }

    public void onProtocolOpenSucceed() {
        print("onProtocolOpenSucceed");
    }

    public void onProtocolOpenFailed(String message) {
        print("onProtocolOpenFailed " + message);
    }
}
