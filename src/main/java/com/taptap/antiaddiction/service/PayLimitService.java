/*
 * Runs the two pay calls against the XDSDK Retrofit instance, each on a fresh thread. Outcomes are
 * reported only as AntiAddictionCore.notifyAntiAddictionMessage codes. checkPayLimit treats a
 * failed call like an allowed amount. When the amount is refused, it sends the limit code first
 * and then posts the tip to the main thread.
 */
package com.taptap.antiaddiction.service;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.annotations.SerializedName;
import com.taptap.antiaddiction.OnResultListener;
import com.taptap.antiaddiction.core.AntiAddictionCore;
import com.taptap.antiaddiction.core.AntiAddictionKit;
import com.taptap.antiaddiction.uiinterface.AccountLimitTipEnum;
import com.taptap.skynet.Skynet;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Pay checks for users who are not adults: whether an amount (fen) may be paid, and the report of
 * a payment made.
 */
public class PayLimitService {
    /**
     * Both calls post the amount and game as form fields; Retrofit builds the implementation from
     * these annotations.
     */
    interface Api {
        @FormUrlEncoded
        @POST("/v3/fcm/check_pay")
        Call<CheckPayResult> checkPay(@Field("amount") int amount, @Field("game") String game);

        @FormUrlEncoded
        @POST("/v3/fcm/submit_pay")
        Call<Object> submitPay(@Field("amount") int amount, @Field("game") String game);
    }

    /**
     * Gson answer to check_pay; the title and description are passed unchanged to the pay-limit
     * tip.
     */
    static class CheckPayResult {
        @SerializedName("allow")
        boolean allow;
        @SerializedName("title")
        String title;
        @SerializedName("description")
        String description;
    }

    /** 1020 when the amount may be paid, or the server cannot tell; else 1025 and the pay-limit tip. */
    public void checkPayLimit(final int amount, final String game) {
        // The Retrofit call blocks, so it runs off the caller's thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final CheckPayResult result = UserService.execute(UserService.api(Skynet.RETROFIT_FOR_XDSDK, Api.class).checkPay(amount, game));
                // A null result, from an HTTP error or an exception inside execute, lets the
                // payment through.
                if (result == null || result.allow) {
                    AntiAddictionCore.notifyAntiAddictionMessage(AntiAddictionKit.CALLBACK_CODE_PAY_NO_LIMIT, "");
                    return;
                }
                AntiAddictionCore.notifyAntiAddictionMessage(AntiAddictionKit.CALLBACK_CODE_PAY_LIMIT, "");
                // The tip is posted to the main looper because the platform interface is called on
                // the main thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // With no platform registered, only the code goes out.
                        if (AntiAddictionKit.antiAddictionPlatformInter != null) {
                            // The user's answer to the tip is ignored, because the code was
                            // already sent before the tip shows.
                            AntiAddictionKit.antiAddictionPlatformInter.showAccountLimitTip(AccountLimitTipEnum.STATE_PAY_LIMIT,
                                    result.title, result.description, 0, new OnResultListener() {
                                        @Override
                                        public void onResult(int code, String msg) {
                                        }
                                    });
                        }
                    }
                });
            }
        }).start();
    }

    /** 3000 when the server took the payment, else 3500. */
    public void submitPayResult(final int amount, final String game) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Success is judged only by whether a body came back, never by its content.
                Object result = UserService.execute(UserService.api(Skynet.RETROFIT_FOR_XDSDK, Api.class).submitPay(amount, game));
                AntiAddictionCore.notifyAntiAddictionMessage(result != null
                        ? AntiAddictionKit.CALLBACK_CODE_SUBMIT_PAY_SUCCESS : AntiAddictionKit.CALLBACK_CODE_SUBMIT_PAY_FAIL, "");
            }
        }).start();
    }
}
