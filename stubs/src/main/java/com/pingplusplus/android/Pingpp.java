/*
 * Stand-in for the payment SDK: a payment opens PaymentActivity, which answers at once as not
 * paid ("cancel"). Only a test's own call to setTestResult makes the next payment answer otherwise.
 */
package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;

public class Pingpp {
    /**
     * Nothing in this stub reads DEBUG, which in Ping++ turns on the SDK's logging.
     */
    public static boolean DEBUG;
    public static final int REQUEST_CODE_PAYMENT = 1;
    static String testResult;

    /** For tests: the pay_result ("success", "fail") of the next payment. */
    public static void setTestResult(String result) {
        testResult = result;
    }

    public static void createPayment(Activity activity, String charge) {
        activity.startActivityForResult(new Intent(activity, PaymentActivity.class).putExtra("charge", charge), REQUEST_CODE_PAYMENT);
    }
}
