/*
 * Wires a button to request an SMS code for the phone number and area code typed in two fields,
 * using the default values when a field is empty. A click validates the input, disables the button
 * and posts to the send-code endpoint, adding the access token when setIsBindMobile turned binding
 * on. Success shows a toast and runs a 60-second countdown on the button's label, while failure
 * re-enables the button and shows an alert. sendCode reads the defaults and the binding flag at
 * the moment of the click.
 */
package com.xd.sdk.security;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.xd.sdklib.helper.XDHTTPService;
import com.xd.sdklib.helper.XDView;
import com.xd.sdklib.helper.http.JsonHttpResponseHandler;
import com.xd.sdklib.helper.http.RequestParams;
import com.xd.xdsdk.XDCore;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The "get code" button of a phone form: it asks the server to send an SMS code to the phone,
 * then counts down 60 seconds before it can ask again.
 */
public class VerificationHelper {
    static final String SEND_CODE_URL = XDCore.OAUTHHOST_V2 + "/user/send_mobile_code";

    /** sent as the code's purpose */
    public String defaultType = "";
    /** used when the area-code field is empty */
    public String defaultAreaCode = "86";
    /** used when the phone field is empty */
    public String defaultPhoneNumber = "";
    private final Button codeButton;
    private final EditText areaCodeView;
    private final EditText phoneView;
    /**
     * Set only through setIsBindMobile. While it is false, the token is not sent even if one is
     * stored.
     */
    private boolean isBindMobile;
    private String accessToken;

    public VerificationHelper(Button codeButton, EditText areaCodeView, EditText phoneView) {
        this.codeButton = codeButton;
        this.areaCodeView = areaCodeView;
        this.phoneView = phoneView;
        codeButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                sendCode();
            }
        });
    }

    public void setIsBindMobile(boolean isBindMobile, String accessToken) {
        this.isBindMobile = isBindMobile;
        this.accessToken = accessToken;
    }

    private void sendCode() {
        final Context context = codeButton.getContext();
        // Every plus sign is stripped, so "+86" becomes "86" and meets the length rule below.
        String area = areaCodeView.getText().toString().trim().replace("+", "");
        area = area.isEmpty() ? defaultAreaCode : area;
        String phone = phoneView.getText().toString().trim();
        phone = phone.isEmpty() ? defaultPhoneNumber : phone;
        if (phone.isEmpty()) {
            Toast.makeText(context, "请输入手机号", Toast.LENGTH_SHORT).show();
            return;
        }
        // Length is checked only for area 86, where 11 or 13 characters pass. Other areas accept
        // any non-empty number.
        if (area.equals("86") && phone.length() != 11 && phone.length() != 13) {
            Toast.makeText(context, "请输入有效手机号信息", Toast.LENGTH_SHORT).show();
            return;
        }
        // Disabled before the request so repeated taps cannot send twice. Failures re-enable it at
        // once, and success only when the countdown ends.
        codeButton.setEnabled(false);
        RequestParams params = new RequestParams();
        params.put("mobile", phone);
        params.put("area_code", area);
        params.put("type", defaultType);
        if (isBindMobile) {
            params.put("access_token", accessToken);
        }
        // Both success forms count as sent, whatever the body contains.
        XDHTTPService.post(SEND_CODE_URL, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                countDown(context);
            }

            @Override
            public void onSuccess(JSONArray response) {
                countDown(context);
            }

            @Override
            public void onFailure(Throwable e, JSONObject errorResponse) {
                codeButton.setEnabled(true);
                XDView.alert(context, errorResponse.optString("error_description", "验证码发送失败"));
            }

            @Override
            public void onFailure(Throwable e) {
                codeButton.setEnabled(true);
                XDView.alert(context, "网络连接失败，请稍后再试！");
            }
        });
    }

    private void countDown(Context context) {
        Toast.makeText(context, "验证码已发送", Toast.LENGTH_SHORT).show();
        // Ticks every second for 60 seconds.
        new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds up to whole seconds. For example, 59,400 ms left shows "60s" and 1 ms
                // left shows "1s".
                codeButton.setText((millisUntilFinished + 999) / 1000 + "s");
            }

            @Override
            public void onFinish() {
                // The label becomes a retry text rather than going back to its original text.
                codeButton.setText("重新获取");
                codeButton.setEnabled(true);
            }
        }.start();
    }
}
