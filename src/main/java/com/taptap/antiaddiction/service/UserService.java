/*
 * Holds the logged-in user and the offset between the server clock and the local clock, and wraps
 * the anti-addiction HTTP calls. Each public call starts its own thread and runs the blocking call
 * through execute, which turns any failure into null. The outcome is passed to a callback posted
 * on the main looper. authenticate sets currentUser, and checkUserState needs it set first;
 * checkUserState refreshes the clock offset and the shared settings, then sends a zero-length play
 * log to learn the user's state. submitPlayLog and getServerTime serve the session that
 * CountTimeService counts.
 */
package com.taptap.antiaddiction.service;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.taptap.antiaddiction.core.AntiAddictionCore;
import com.taptap.antiaddiction.entity.AntiUserInfo;
import com.taptap.antiaddiction.entity.SubmitPlayLogResult;
import com.taptap.antiaddiction.entity.ThreeTuple;
import com.taptap.antiaddiction.settings.AntiAddictionSettings;
import com.taptap.antiaddiction.utils.LogUtil;
import com.taptap.skynet.Skynet;

import java.lang.ref.WeakReference;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;

/**
 * The current user and the anti-addiction server calls about it. Calls run on a background thread
 * and every callback comes on the main thread.
 */
public class UserService {
    /**
     * Paths resolve against the base URL of the Retrofit instance picked by key. The play log is
     * authorized with the user's bearer token.
     */
    interface Api {
        @FormUrlEncoded
        @POST("/v3/fcm/authorizations")
        Call<AntiUserInfo> authorizations(@Field("name") String name, @Field("code") String code, @Field("operator") int operator);

        @GET("/v3/fcm/get_server_time")
        Call<ServerTime> getServerTime();

        @GET("/v3/fcm/get_config")
        Call<AntiAddictionSettings.Config> getConfig();

        @FormUrlEncoded
        @POST("/v3/fcm/set_play_log")
        Call<SubmitPlayLogResult> setPlayLog(@Header("Authorization") String authorization, @Field("game") String game,
                                             @Field("start_time") long startTime, @Field("end_time") long endTime);
    }

    /**
     * The server clock in seconds, from which serverTimeOffset is derived.
     */
    static class ServerTime {
        long timestamp;
    }

    public interface AuthenticateCallback {
        void authenticateSuccess();

        void authenticateFail();
    }

    public interface PlayLogCallback {
        void onResult(SubmitPlayLogResult result);

        void onFail();
    }

    /** null when nobody is logged in; read on the network thread too */
    public volatile AntiUserInfo currentUser;
    /**
     * Bound to the main looper once, so post always lands on the main thread whichever thread
     * calls it.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** server seconds minus local seconds */
    private volatile long serverTimeOffset;

    /** The activity is not needed: results go to callbacks, not to a screen. */
    public UserService(WeakReference<Activity> activityWeakReference) {
    }

    /**
     * A new proxy is created on every call from the keyed Retrofit instance held by Skynet.
     */
    static <T> T api(String key, Class<T> api) {
        return Skynet.getInstance().getRetrofit(key).create(api);
    }

    /** The body of a successful answer, else null. */
    static <T> T execute(Call<T> call) {
        // Non-2xx answers and thrown exceptions, whether I/O or parsing, both collapse to null, so
        // callers cannot tell them apart.
        try {
            Response<T> response = call.execute();
            return response.isSuccessful() ? response.body() : null;
        } catch (Exception e) {
            // Only the error log is used here, and LogUtil writes it whatever the debug flag.
            LogUtil.loge(call.request().url() + " failed: " + e);
            return null;
        }
    }

    void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    public void authenticate(final String name, final String code, final int operator, final AuthenticateCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final AntiUserInfo user = execute(api(Skynet.RETROFIT_FOR_ANTII_ADDICTION, Api.class).authorizations(name, code, operator));
                post(new Runnable() {
                    @Override
                    public void run() {
                        // An answer without a token fails just like a network error. currentUser
                        // is set on the main thread before the success callback, so the callback
                        // can already read it.
                        if (user != null && !TextUtils.isEmpty(user.accessToken)) {
                            currentUser = user;
                            callback.authenticateSuccess();
                        } else {
                            callback.authenticateFail();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Takes the server time and configuration, then asks for the user's status with an empty
     * play-time report.
     */
    public void checkUserState(final AntiAddictionCore.CheckStateCallback callback) {
        // The user is read once, so the thread below works on one user even if logout clears
        // currentUser meanwhile.
        final AntiUserInfo user = currentUser;
        if (user == null) {
            // Without a user, the callback still comes on the main thread with (false, null,
            // false), so callers need no separate path.
            post(new Runnable() {
                @Override
                public void run() {
                    callback.onCheckFinished(new ThreeTuple<Boolean, SubmitPlayLogResult, Boolean>(false, null, false));
                }
            });
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Api api = api(Skynet.RETROFIT_FOR_ANTII_ADDICTION, Api.class);
                ServerTime time = execute(api.getServerTime());
                // A failed time call keeps the previous offset, which is 0 at first, so local time
                // is used.
                if (time != null) {
                    // For example, a server timestamp of 1010 with a local 1000 s gives an offset
                    // of 10, which getServerTime adds back.
                    serverTimeOffset = time.timestamp - System.currentTimeMillis() / 1000;
                }
                AntiAddictionSettings.Config config = execute(api.getConfig());
                if (config != null) {
                    // The config is applied before the play log, so the counting that follows uses
                    // the new interval, remind time and tips.
                    AntiAddictionSettings.getInstance().update(config);
                }
                long now = getServerTime();
                // Start equals end, so no play time is charged; the answer is used only for the
                // user's state.
                final SubmitPlayLogResult result = execute(api.setPlayLog(bearer(user), game(user), now, now));
                post(new Runnable() {
                    @Override
                    public void run() {
                        // The first value says whether the status call answered; foreign comes
                        // from the stored user, not from this answer.
                        callback.onCheckFinished(new ThreeTuple<>(result != null, result, user.foreign));
                    }
                });
            }
        }).start();
    }

    /** Reports play time from startTime to endTime (server seconds) for the given user. */
    public void submitPlayLog(final AntiUserInfo user, final long startTime, final long endTime, final PlayLogCallback callback) {
        // The user is passed in rather than read from currentUser, so a segment is charged to the
        // session's user even after a switch.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final SubmitPlayLogResult result = execute(api(Skynet.RETROFIT_FOR_ANTII_ADDICTION, Api.class)
                        .setPlayLog(bearer(user), game(user), startTime, endTime));
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            callback.onResult(result);
                        } else {
                            callback.onFail();
                        }
                    }
                });
            }
        }).start();
    }

    private static String bearer(AntiUserInfo user) {
        return "Bearer " + user.accessToken;
    }

    private static String game(AntiUserInfo user) {
        // Keeps the game form field present when the server gave no game.
        return user.game == null ? "" : user.game;
    }

    /**
     * Changes only the stored object; with no user this does nothing.
     */
    public void updateUserRemainTime(int remainTime) {
        AntiUserInfo user = currentUser;
        if (user != null) {
            user.remainTime = remainTime;
        }
    }

    /** Server seconds now. */
    public long getServerTime() {
        // Local milliseconds are cut down to whole seconds before the offset is added.
        return System.currentTimeMillis() / 1000 + serverTimeOffset;
    }

    public void logout() {
        // Only clears the user. A running count keeps its own bound user, which is why
        // CountTimeService.logout stops the count first.
        currentUser = null;
    }
}
