/*
 * Runs AntiAddictionKit under Robolectric against a StubServer whose antiAddiction part holds the
 * users, the clock, the played time and the monthly spending the engine reads. Each test first
 * resets the engine's static flags by reflection, then calls init, authenticates a token minted by
 * addUser, and waits for the callback codes with expectCodes. Codes go into one list and the
 * platform's show and dismiss requests into two more, so a test can assert on the exact order.
 * expectCodes clears the code list after each check, so later checks see only codes that arrived
 * after it.
 */
package com.taptap.antiaddiction.core;

import android.app.Activity;
import android.os.Looper;

import com.taptap.antiaddiction.OnResultListener;
import com.taptap.antiaddiction.settings.AntiAddictionSettings;
import com.taptap.antiaddiction.uiinterface.AccountLimitTipEnum;
import com.taptap.antiaddiction.uiinterface.AntiAddictionPlatformInter;
import com.taptap.antiaddiction.uiinterface.StrictTypeEnum;
import com.taptap.skynet.Skynet;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;
import stubserver.AntiAddictionServer;
import stubserver.Await;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AntiAddictionKitTest {
    /**
     * Started once for the whole class and shared by every test, so a route swapped by one test
     * has to be put back before it ends.
     */
    private static StubServer server;
    /**
     * Tests change the clock, users and played time on this object between calls to steer what the
     * engine decides.
     */
    private static AntiAddictionServer fcm;
    /**
     * Callback codes in the order they arrive; the message is dropped.
     */
    private final List<Integer> codes = new ArrayList<>();
    /** what the platform was asked to show, in order, and the pops it was asked to dismiss */
    private final List<String> shown = new ArrayList<>();
    /**
     * The isSwitchAccount flag of each dismissCountTimePop call, one entry per call.
     */
    private final List<Boolean> dismissed = new ArrayList<>();
    /**
     * leftTime of the latest countdown pop, in the same unit as addPlayed; with 600 left on the
     * server the test accepts anything from 591 to 600, since some time passes before the pop.
     */
    private int popLeft;
    private Activity activity;

    private final AntiAddictionKit.AntiAddictionCallback callback = new AntiAddictionKit.AntiAddictionCallback() {
        @Override
        public void onAntiAddictionResult(int code, String msg) {
            codes.add(code);
        }
    };

    /** Records what the engine asks the platform to show, as XDCore's implementation receives it. */
    private final AntiAddictionPlatformInter platform = new AntiAddictionPlatformInter() {
        // The "pop " prefix keeps countdown pops apart from account tips, which share the same
        // list.
        @Override
        public void showCountTimePop(String state, String message, int leftTime, int popUpTime) {
            shown.add("pop " + message);
            popLeft = leftTime;
        }

        @Override
        public void dismissCountTimePop(boolean isSwitchAccount) {
            dismissed.add(isSwitchAccount);
        }

        @Override
        public boolean hasTipDialogShow() {
            // Always false, so the engine never sees a tip dialog as already open.
            return false;
        }

        @Override
        public void dismissProgress() {
        }

        @Override
        public void dismissCountTimePopByLoginStateChange() {
        }

        @Override
        public void showAuthTipProgress() {
        }

        @Override
        public void openRealNameAndPhoneDialog(int num, OnResultListener onResultListener) {
        }

        @Override
        public void showAccountTip(AccountLimitTipEnum state, StrictTypeEnum strictType, String title, String content, OnResultListener listener) {
            // Recorded as the enum name plus the content; the title is dropped, so tests assert on
            // the text alone.
            shown.add(state + " " + content);
        }

        @Override
        public void showAccountTip(int type, String content) {
        }

        @Override
        public void showAccountLimitTip(AccountLimitTipEnum state, String title, String content, OnResultListener listener, int remainTime, boolean isStrict) {
        }

        @Override
        public void showAccountLimitTip(AccountLimitTipEnum state, String title, String content, int strategyMain, OnResultListener listener) {
            // Written in the same format as the other showAccountTip overload, so assertions hold
            // whichever of the two the engine calls.
            shown.add(state + " " + content);
        }
    };

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start();
        fcm = server.antiAddiction;
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** The engine keeps its state for the process; each test starts it afresh as a new game would. */
    private static Field core(String name) throws Exception {
        // Looks up a static field of AntiAddictionCore by name and opens it to reflection; callers
        // pass null as the target because the fields are static.
        Field field = AntiAddictionCore.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    @Before
    public void freshEngine() throws Exception {
        // Without clearing sdkInited, a later init could skip its work because an earlier test
        // already ran it.
        core("sdkInited").set(null, false);
        core("isForeign").set(null, false);
        AntiAddictionSettings.getInstance().mockData = false;
        AntiAddictionKit.setDebug(false);
        // Drops any clock set by setTime in an earlier test.
        fcm.now = null;
        // Cleared so the test that inits without a platform gets none left over from an earlier
        // test.
        AntiAddictionKit.antiAddictionPlatformInter = null;
        activity = Robolectric.setupActivity(Activity.class);
    }

    private void init() {
        AntiAddictionKit.init(activity, callback, true, true, platform);
    }

    /** Waits until the callback has had the given codes. */
    private void expectCodes(final String expected) throws Exception {
        // Stops waiting when the codes match exactly or when more arrived than expected; the count
        // comes from splitting the expected text on commas, so "[1040, 500]" counts 2. An extra
        // code therefore fails the assertion at once instead of running into the wait's timeout.
        Await.until(() -> codes.toString().equals(expected) || codes.size() > expected.split(",").length);
        // Runs tasks queued on the main looper, so a code posted there after the wait still shows
        // up before the comparison.
        ShadowLooper.idleMainLooper();
        assertEquals(expected, codes.toString());
        codes.clear();
    }

    private static boolean nextTick() {
        // Moves the Robolectric main-looper clock 120 seconds ahead and runs whatever timers fall
        // due; it returns true so it can sit in front of && in an Await condition and advance the
        // clock on every poll.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120));
        return true;
    }

    private void authenticate(String token, String expectedCodes) throws Exception {
        AntiAddictionKit.authenticate(token);
        expectCodes(expectedCodes);
    }

    @Test
    public void initSetsItsFlagsOnceAndIgnoresANullActivity() throws Exception {
        // A null activity leaves the engine uninitialised.
        AntiAddictionKit.init(null, callback);
        assertFalse((Boolean) core("sdkInited").get(null));

        // The two-argument init gives useAutoCall false and useAutoTip true; the three-argument
        // form sets useAutoTip from its argument.
        AntiAddictionKit.init(activity, callback);
        assertFalse(AntiAddictionKit.useAutoCall);
        assertTrue(AntiAddictionKit.useAutoTip);
        AntiAddictionKit.init(activity, callback, false);
        assertFalse(AntiAddictionKit.useAutoTip);

        final List<Integer> second = new ArrayList<>();
        // A later init with a new callback still updates the flags and the platform, yet the code
        // from checkState reaches only the first callback, so the second list stays empty.
        AntiAddictionKit.init(activity, new AntiAddictionKit.AntiAddictionCallback() {
            @Override
            public void onAntiAddictionResult(int code, String msg) {
                second.add(code);
            }
        }, true, true, platform);
        assertTrue(AntiAddictionKit.useAutoCall);
        assertEquals(platform, AntiAddictionKit.antiAddictionPlatformInter);

        AntiAddictionKit.checkState();
        expectCodes("[500]");
        assertTrue(second.isEmpty());
    }

    @Test
    public void adultsAndForeignUsersEnterAfterTheCheck() throws Exception {
        init();
        // A user added with 4,false, a user added with 2,true and a name plus 18-digit ID number
        // all get the same two codes and no platform UI at all.
        authenticate(fcm.addUser(4, false), "[1040, 500]");
        authenticate(fcm.addUser(2, true), "[1040, 500]");
        AntiAddictionKit.authenticate("张三", "110101199001011234");
        expectCodes("[1040, 500]");
        assertTrue(shown.isEmpty());
    }

    @Test
    public void minorsGetTheirEntryTipAndTheCurfew() throws Exception {
        init();
        // At 10:00 on the server clock the minor gets the entry tip with time left; at 23:00 the
        // same token gets another code and the strict curfew tip.
        fcm.setTime(10, 0);
        String minor = fcm.addUser(2, false);
        authenticate(minor, "[1040]");
        assertEquals("[STATE_CHILD_ENTER_NO_LIMIT 您今日的游戏时间还剩90分钟。]", shown.toString());

        shown.clear();
        fcm.setTime(23, 0);
        authenticate(minor, "[1050]");
        assertEquals("[STATE_CHILD_ENTER_STRICT 每日22时至次日8时无法为未成年人及未实名用户提供游戏服务。]", shown.toString());
    }

    @Test
    public void usersWhoAreNotRealNamedGetTheTrialTips() throws Exception {
        init();
        fcm.setTime(10, 0);
        String guest = fcm.addUser(5, false);
        authenticate(guest, "[1040]");
        // addPlayed counts seconds: 1200 played leaves 40 of the 60 trial minutes, as the second
        // tip says, and 3600 in all uses them up, which brings the third code and the limit tip.
        fcm.addPlayed(guest, 1200);
        authenticate(guest, "[1040]");
        fcm.addPlayed(guest, 2400);
        authenticate(guest, "[1030]");
        assertEquals("[STATE_ENTER_NO_LIMIT 您当前未实名，可体验游戏60分钟，完成实名认证后可继续游戏。, "
                + "STATE_ENTER_NO_LIMIT 您的体验时间还剩40分钟，完成实名认证后可继续游戏。, "
                + "STATE_ENTER_LIMIT 您今日的体验时间已用完，完成实名认证后可继续游戏。]", shown.toString());
    }

    @Test
    public void withoutAPlatformTheCodesStillCome() throws Exception {
        // The two-argument init sets no platform, so the lifecycle and logout calls must run
        // without one while the codes still match those of the tests that have it.
        AntiAddictionKit.init(activity, callback);
        fcm.setTime(10, 0);
        authenticate(fcm.addUser(5, false), "[1040]");
        String minor = fcm.addUser(2, false);
        authenticate(minor, "[1040]");
        AntiAddictionKit.onResume();
        AntiAddictionKit.onStop();
        AntiAddictionKit.logout();
        fcm.setTime(23, 0);
        authenticate(minor, "[1050]");
    }

    @Test
    public void aFailedAuthenticationOrNoUserLetsTheLoginGoOn() throws Exception {
        init();
        // An unknown token and a 14-digit ID number both give only the same code that checkState
        // gives with nobody logged in.
        authenticate("no-such-token", "[500]");
        AntiAddictionKit.authenticate("张三", "11010119900101");
        expectCodes("[500]");
        AntiAddictionKit.checkState();
        expectCodes("[500]");
    }

    @Test
    public void playTimeIsCountedUntilItRunsOut() throws Exception {
        init();
        fcm.setTime(10, 0);
        String minor = fcm.addUser(3, false);
        // 5400 seconds is the 90-minute day shown in the minor's tip; playing all but 600 leaves
        // the 10 minutes the countdown pop names.
        fcm.addPlayed(minor, 5400 - 600);
        authenticate(minor, "[1040]");
        shown.clear();
        dismissed.clear();

        // playLogs counts reports that reached the server; gameStarted must send one before the
        // pop appears.
        final int first = fcm.playLogs;
        AntiAddictionKit.gameStarted();
        Await.until(() -> !shown.isEmpty());
        assertEquals("[pop 您今日的游戏时间还剩10分钟。]", shown.toString());
        assertTrue(popLeft > 590 && popLeft <= 600);
        assertEquals(first + 1, fcm.playLogs);

        // Uses up the last 600 seconds; moving the main looper 120 seconds on lets the engine's
        // timer notice, quit with the tip, and dismiss the pop with false.
        fcm.addPlayed(minor, 600);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120));
        expectCodes("[1030]");
        assertEquals("[pop 您今日的游戏时间还剩10分钟。, STATE_CHILD_QUIT_TIP 您今日的游戏时间已用完。]", shown.toString());
        assertEquals("[false]", dismissed.toString());

        shown.clear();
        dismissed.clear();
        // Gives 600 seconds back so onResume shows the countdown again, and onStop must send one
        // more report.
        fcm.addPlayed(minor, -600);
        AntiAddictionKit.onResume();
        Await.until(() -> !shown.isEmpty());
        final int resumed = fcm.playLogs;
        AntiAddictionKit.onStop();
        Await.until(() -> fcm.playLogs == resumed + 1);
        // Logging out twice is allowed; after the clear the test expects one false dismissal and
        // then true for each logout, and no current user left.
        AntiAddictionKit.logout();
        AntiAddictionKit.logout();
        assertEquals("[pop 您今日的游戏时间还剩10分钟。]", shown.toString());
        assertEquals("[false, true, true]", dismissed.toString());
        assertNull(AntiAddictionCore.getCurrentUser());
    }

    @Test
    public void aFailedReportIsCoveredByTheNext() throws Exception {
        init();
        String minor = fcm.addUser(4, false);
        authenticate(minor, "[1040, 500]");
        final List<String> starts = new ArrayList<>();
        // route with null hands back the handler it replaces; the test keeps it both to serve the
        // good reports and to restore it in finally.
        final StubServer.Route report = server.route("/v3/fcm/set_play_log", null);
        server.route("/v3/fcm/set_play_log", r -> {
            starts.add(r.param("start_time"));
            // Only the second report fails, with a 503; the rest go to the original handler.
            return starts.size() == 2 ? new StubServer.Reply(503, StubServer.error("down")) : report.handle(r);
        });
        try {
            AntiAddictionKit.gameStarted();
            Await.until(() -> starts.size() == 1);
            // Lets over a second of real time pass so the second report's start_time can differ
            // from the first.
            Thread.sleep(1100);
            Await.until(() -> nextTick() && starts.size() == 2);
            Await.until(() -> nextTick() && starts.size() == 3);
            // The report after the failure carries the same start_time as the failed one, so the
            // failed span is sent again rather than lost.
            assertEquals(starts.get(1), starts.get(2));
        } finally {
            AntiAddictionKit.onStop();
            server.route("/v3/fcm/set_play_log", report);
        }
    }

    @Test
    public void paymentsOfMinorsAreLimitedAndReported() throws Exception {
        init();
        // Before any login, and for the user added with 4,false even at 100000, the check answers
        // with the same code.
        AntiAddictionKit.checkPayLimit(100);
        expectCodes("[1020]");
        authenticate(fcm.addUser(4, false), "[1040, 500]");
        AntiAddictionKit.checkPayLimit(100000);
        expectCodes("[1020]");

        fcm.setTime(10, 0);
        String teen = fcm.addUser(2, false);
        authenticate(teen, "[1040]");
        shown.clear();
        // For this minor 6000 is above the single-payment limit in the tip and 3000 below it, so
        // only the first is refused with the tip.
        AntiAddictionKit.checkPayLimit(6000);
        expectCodes("[1025]");
        Await.until(() -> !shown.isEmpty());
        assertEquals("[STATE_PAY_LIMIT 未满16周岁的用户单次充值不得超过50元，每月累计不得超过200元。]", shown.toString());
        AntiAddictionKit.checkPayLimit(3000);
        expectCodes("[1020]");
        AntiAddictionKit.paySuccess(3000);
        expectCodes("[3000]");
        // paySuccess is reported to the server, which adds it to the user's spending for the
        // month.
        assertEquals(3000, fcm.spentThisMonth(teen));
    }

    @Test
    public void debugAddsBodyLogging() {
        // Debug is set before init because the client is built during init; body logging must then
        // be the first interceptor.
        AntiAddictionKit.setDebug(true);
        init();
        OkHttpClient client = (OkHttpClient) Skynet.getInstance().getRetrofit(Skynet.RETROFIT_FOR_ANTII_ADDICTION).callFactory();
        assertTrue(client.interceptors().get(0) instanceof HttpLoggingInterceptor);
    }

    @Test
    public void mockDataAnswersFromTheAssetsWithoutTheServer() throws Exception {
        // With sdk.server cleared and mockData on, the answers come from the app's assets, shown
        // by the current user's game being "mock_game"; the property is put back in finally for
        // the tests that follow.
        String base = System.clearProperty("sdk.server");
        try {
            AntiAddictionSettings.getInstance().mockData = true;
            init();
            authenticate("any", "[1040, 500]");
            assertEquals("mock_game", AntiAddictionCore.getCurrentUser().game);
        } finally {
            System.setProperty("sdk.server", base);
        }
    }
}
