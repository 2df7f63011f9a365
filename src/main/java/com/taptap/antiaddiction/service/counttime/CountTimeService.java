/*
 * Drives one play session as a chain of delayed ticks on the main looper. gameStarted binds the
 * current user and runs the first tick at once. Each tick reports the segment since the last
 * report. The answer either ends the session with the limit code and quit tip, or schedules the
 * next tick. unbind is reached from gameStoped, logout or a limit; it cancels the pending tick and
 * can report the last segment.
 */
package com.taptap.antiaddiction.service.counttime;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.taptap.antiaddiction.OnResultListener;
import com.taptap.antiaddiction.core.AntiAddictionCore;
import com.taptap.antiaddiction.core.AntiAddictionKit;
import com.taptap.antiaddiction.entity.AntiUserInfo;
import com.taptap.antiaddiction.entity.SubmitPlayLogResult;
import com.taptap.antiaddiction.service.UserService;
import com.taptap.antiaddiction.settings.AntiAddictionSettings;
import com.taptap.antiaddiction.uiinterface.AccountLimitTipEnum;

import java.lang.ref.WeakReference;

/**
 * Counts the play time of the current user while the game runs: each segment is reported to the
 * server, the count pop shows when little time is left, and when it runs out the limit code and
 * the quit tip follow. All state is touched on the main thread.
 */
public class CountTimeService {
    private final UserService userService;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * True from gameStarted until unbind; answers that arrive after it turns false are dropped.
     */
    private boolean counting;
    /** the user the running session is charged to */
    private AntiUserInfo boundUser;
    /** server seconds where the segment not yet reported begins */
    private long segmentStart;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!counting) {
                return;
            }
            // The segment start moves ahead before the answer comes, so a gameStoped in between
            // reports only the time after this tick.
            final long start = segmentStart;
            segmentStart = userService.getServerTime();
            userService.submitPlayLog(boundUser, start, segmentStart, new UserService.PlayLogCallback() {
                @Override
                public void onResult(SubmitPlayLogResult result) {
                    // An answer is used only if the user was not switched or logged out meanwhile;
                    // otherwise no new tick is scheduled.
                    if (counting && userService.currentUser == boundUser) {
                        onPlayLog(result);
                    }
                }

                @Override
                public void onFail() {
                    if (counting) {
                        // Rolling back makes the next report cover the failed span as well. For
                        // example, a failed report for 0..120 s is followed by one for 0..240 s.
                        segmentStart = start;
                        // After a failure, the retry waits the full upload interval.
                        handler.postDelayed(tick, AntiAddictionSettings.getInstance().uploadInterval * 1000L);
                    }
                }
            });
        }
    };

    public CountTimeService(WeakReference<Activity> activityWeakReference, UserService userService) {
        this.userService = userService;
    }

    private void onPlayLog(SubmitPlayLogResult result) {
        AntiAddictionSettings settings = AntiAddictionSettings.getInstance();
        // The remaining time is stored on the shared user even when the session then ends.
        userService.updateUserRemainTime(result.remainTime);
        // The session ends when a restriction applies and either no time is left or the verdict is
        // not the user's own. A restriction with time left only warns.
        if (result.restrictType > 0 && (result.remainTime <= 0 || !result.checkUser)) {
            // Read before unbind, because unbind clears boundUser.
            int accountType = boundUser.accountType;
            // Passes false because the segment was just reported, so nothing more is sent.
            unbind(false);
            if (AntiAddictionKit.antiAddictionPlatformInter != null) {
                AntiAddictionKit.antiAddictionPlatformInter.dismissCountTimePop(false);
            }
            AntiAddictionCore.notifyAntiAddictionMessage(result.restrictType == 1
                    ? AntiAddictionKit.CALLBACK_CODE_NIGHT_STRICT : AntiAddictionKit.CALLBACK_CODE_TIME_LIMIT, "");
            // Users who are not real-named get the general quit tip; all others get the child quit
            // tip.
            boolean unRealName = accountType == AntiAddictionKit.USER_TYPE_UNREALNAME || accountType == AntiAddictionKit.USER_TYPE_UNKNOWN;
            if (AntiAddictionKit.antiAddictionPlatformInter != null) {
                AntiAddictionKit.antiAddictionPlatformInter.showAccountLimitTip(
                        unRealName ? AccountLimitTipEnum.STATE_QUIT_TIP : AccountLimitTipEnum.STATE_CHILD_QUIT_TIP,
                        result.title, result.description.replace("${remaining}", "0"), result.restrictType, new OnResultListener() {
                            @Override
                            public void onResult(int code, String msg) {
                            }
                        });
            }
            return;
        }
        if (result.restrictType > 0 && result.remainTime <= settings.remindTime && AntiAddictionKit.antiAddictionPlatformInter != null) {
            // Rounds up to whole minutes: 61 s shows 2, 60 s shows 1 and 0 s shows 0.
            int minutes = (result.remainTime + 59) / 60;
            AntiAddictionKit.antiAddictionPlatformInter.showCountTimePop(result.title,
                    result.description.replace("${remaining}", String.valueOf(minutes)), result.remainTime, settings.remindTime);
        }
        // wake at the remind point, and at the end of the time left
        int delay = result.restrictType > 0 && result.remainTime > settings.remindTime
                ? Math.min(settings.uploadInterval, result.remainTime - settings.remindTime)
                : Math.min(settings.uploadInterval, result.remainTime);
        // With an interval of 120 and a remind time of 900, 1000 s left gives min(120, 100) = 100,
        // so the next tick lands on the remind point. 50 s left gives 50. Math.max keeps at least
        // one second, so zero or negative time left cannot cause a tight loop.
        handler.postDelayed(tick, Math.max(1, delay) * 1000L);
    }

    public void gameStarted() {
        // A second call while counting, or a call with no user, does nothing, so two sessions
        // never overlap.
        if (counting || userService.currentUser == null) {
            return;
        }
        boundUser = userService.currentUser;
        counting = true;
        // The first tick runs at once and reports a zero-length segment, which fetches the current
        // state.
        segmentStart = userService.getServerTime();
        tick.run();
    }

    public void gameStoped() {
        unbind(true);
    }

    /**
     * Stops the counting; with submitPlayLog the segment not yet reported is reported first.
     */
    public void unbind(boolean submitPlayLog) {
        if (!counting) {
            return;
        }
        // The pending tick is removed and counting is cleared, so any answer still in flight drops
        // itself.
        handler.removeCallbacks(tick);
        counting = false;
        if (submitPlayLog) {
            // The answer to this last report is ignored.
            userService.submitPlayLog(boundUser, segmentStart, userService.getServerTime(), new UserService.PlayLogCallback() {
                @Override
                public void onResult(SubmitPlayLogResult result) {
                }

                @Override
                public void onFail() {
                }
            });
        }
        boundUser = null;
    }

    public void logout() {
        // The session is reported and stopped while the user is still bound; only then is the user
        // cleared and the pop dismissed.
        unbind(true);
        userService.logout();
        if (AntiAddictionKit.antiAddictionPlatformInter != null) {
            AntiAddictionKit.antiAddictionPlatformInter.dismissCountTimePop(true);
        }
    }
}
