/* Stand-in for the payment SDK's payment screen: it answers the payment as not paid. */
package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PaymentActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The charge extra goes unread here; Ping++ makes the payment from it.
        String result = Pingpp.testResult == null ? "cancel" : Pingpp.testResult;
        Pingpp.testResult = null;
        setResult(RESULT_OK, new Intent().putExtra("pay_result", result).putExtra("error_msg", "fail".equals(result) ? "payment failed" : ""));
        finish();
    }
}
