/*
 * Provides the shared setup for SDK tests run under Robolectric: one StubServer per test class
 * answers the SDK's network calls, and each test gets a fresh Activity as the game plus a callback
 * that records every XDCallback it hears as a string in events. Before each test, newGame clears
 * the static state that XDCore, XDPlatform, XDUser, XDAlert and the anti-addiction core keep
 * across tests, registers the app on the server and installs the recording callback; after each
 * test, drain pumps the main looper. Tests drive the SDK and then call expect to wait for and
 * compare the recorded callbacks, using init and guestLogin as common first steps, and sdkScreen,
 * click, find, dialog and later to reach and operate the SDK's screens and delayed work.
 */
package com.xd.xdsdk;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.taptap.antiaddiction.core.AntiAddictionCore;
import com.taptap.antiaddiction.settings.AntiAddictionSettings;
import com.taptap.sdk.LoginManager;
import com.xd.sdk.ActivityManager;
import com.xd.sdk.ui.XDAlert;
import com.xd.sdklib.helper.XDUser;
import com.xd.sdklib.helper.XDViewActivity;
import com.xd.sdklib.helper.api.TapBindHelper;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import stubserver.Await;
import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * A game that links the SDK in: its activity, the callbacks it hears, and the stub server.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {
    /**
     * Static so that the one server started in startServer serves every test of the class;
     * subclasses reach its platform, antiAddiction and route parts through it.
     */
    protected static StubServer server;
    /**
     * Registered on the server before each test and passed to initSDK by init.
     */
    protected static final String APP_ID = "1001";
    /**
     * Filled by the callback installed in newGame and emptied by expect, so at any time it holds
     * only the callbacks not yet checked.
     */
    protected final List<String> events = new ArrayList<>();
    protected ActivityController<Activity> controller;
    protected Activity game;
    /**
     * The app's configuration as returned by server.platform.addApp; tests add or remove
     * properties on it before init so that initialization sees the changed configuration.
     */
    protected JsonObject app;

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once per class rather than per test; stopServer stops it after the class's last
        // test.
        server = StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * getDeclaredField finds only fields declared on cls itself, not inherited ones, and
     * setAccessible lets private fields be written; the null target means only static fields can
     * be set this way, since an instance field would throw NullPointerException.
     */
    protected static void set(Class<?> cls, String name, Object value) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** The SDK keeps its state for the process; each test starts as a new game would. */
    @Before
    public void newGame() throws Exception {
        set(XDCore.class, "xdCallback", null);
        set(XDCore.class, "isInited", false);
        set(XDCore.class, "appleClientId", null);
        set(XDCore.class, "wxQrcodeAppid", null);
        set(XDPlatform.class, "instance", null);
        set(XDUser.class, "user", null);
        set(XDAlert.class, "alertDialog", null);
        set(AntiAddictionCore.class, "sdkInited", false);
        set(AntiAddictionCore.class, "isForeign", false);
        // These flags, the TapTap token and the TapTap login are reset through their own public
        // members instead of by reflection.
        AntiAddictionSettings.getInstance().mockData = false;
        XDPlatform.isLogining = false;
        XDPlatform.isNeedBindCallback = false;
        TapBindHelper.clearCurrentTapToken();
        LoginManager.getInstance().logout();
        // Finishes any XDViewActivity that ActivityManager still tracks from an earlier test, so
        // no old SDK screen is left open in this one.
        ActivityManager.getInstance().finishActivity(XDViewActivity.class);
        // The app is registered anew on the shared server each test, and the returned object is
        // what the test may edit before calling init.
        app = server.platform.addApp(APP_ID);
        // setup() drives the activity through create, start and resume, so the SDK gets a visible
        // game to start screens and show dialogs from.
        controller = Robolectric.buildActivity(Activity.class).setup();
        game = controller.get();
        // Each callback records its name, followed by a space and the message where one is passed;
        // onLoginSucceed and onGuestBindSucceed drop their argument. For example onInitFailed("Not
        // Found") is recorded as "onInitFailed Not Found", and an empty message leaves a trailing
        // space.
        XDSDK.setCallback(new XDCallback() {
            public void onInitSucceed() { events.add("onInitSucceed"); }
            public void onInitFailed(String message) { events.add("onInitFailed " + message); }
            public void onLoginSucceed(String uid) { events.add("onLoginSucceed"); }
            public void onLoginFailed(String message) { events.add("onLoginFailed " + message); }
            public void onLoginCanceled() { events.add("onLoginCanceled"); }
            public void onPayCompleted() { events.add("onPayCompleted"); }
            public void onPayFailed(String message) { events.add("onPayFailed " + message); }
            public void onPayCanceled() { events.add("onPayCanceled"); }
            public void onLogoutSucceed() { events.add("onLogoutSucceed"); }
            public void onGuestBindSucceed(String message) { events.add("onGuestBindSucceed"); }
            public void onGuestBindFailed(String message) { events.add("onGuestBindFailed " + message); }
            public void onRealNameSucceed() { events.add("onRealNameSucceed"); }
            public void onRealNameFailed(String message) { events.add("onRealNameFailed " + message); }
            public void onProtocolAgreed() { events.add("onProtocolAgreed"); }
            public void onProtocolOpenSucceed() { events.add("onProtocolOpenSucceed"); }
            public void onProtocolOpenFailed(String message) { events.add("onProtocolOpenFailed " + message); }
        });
    }

    /** Lets the answers still on their way arrive in this test rather than the next. */
    @After
    public void drain() throws Exception {
        // Twenty rounds of a 10 ms sleep followed by running the main looper's queued tasks give
        // background replies about 200 ms to post their results, and each posted result runs here
        // rather than in the next test.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }

    /** Waits for the callbacks to have been exactly these, then forgets them. */
    protected void expect(final String... expected) throws Exception {
        // For expect("onLogoutSucceed") the wanted text is "[onLogoutSucceed]"; it is compared
        // with events.toString(), so order, count and messages must all match and any extra
        // callback fails the check.
        final String want = java.util.Arrays.toString(expected);
        // The wait ends once at least as many callbacks as expected are recorded; idling the
        // looper once more then lets any task already queued run before the comparison.
        Await.until(() -> events.size() >= expected.length);
        ShadowLooper.idleMainLooper();
        org.junit.Assert.assertEquals(want, events.toString());
        // Clearing after a match means the next expect checks only callbacks that arrive later.
        events.clear();
    }

    protected void init() throws Exception {
        // Uses the app id registered in newGame; success is checked by waiting for exactly
        // onInitSucceed.
        XDSDK.initSDK(game, APP_ID, 0, null, null, false);
        expect("onInitSucceed");
    }

    protected void guestLogin() throws Exception {
        XDSDK.guestLogin();
        expect("onLoginSucceed");
    }

    /** The SDK screen that was started last, created as the system would. */
    protected ActivityController<XDViewActivity> sdkScreen() {
        // Robolectric does not start activities by itself, so the intent the game recorded is
        // taken from the game's shadow and used to build XDViewActivity through its whole setup;
        // getNextStartedActivity removes that intent from the recorded ones.
        return Robolectric.buildActivity(XDViewActivity.class, shadowOf(game).getNextStartedActivity()).setup();
    }

    /** Lets the SDK's delayed steps (such as the TapTap sign-in's start) run. */
    protected static void later() {
        // Advances the main looper's clock by one second, running every task posted with a delay
        // of up to a second.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }

    /** Clicks the view showing this text inside root. */
    protected static void click(View root, String text) {
        // The first match of a depth-first search is the one clicked.
        View view = find(root, text);
        if (view == null) {
            // Fails with the missing text named rather than a NullPointerException on
            // performClick.
            throw new AssertionError("no " + text);
        }
        view.performClick();
        // Runs the work the click posted to the main looper before the caller looks at the result.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Searches depth first: the view itself, then each child in index order; only the whole text
     * of a TextView (buttons and edit fields included) matches, so "同意" does not match "不同意", and
     * null is returned when nothing matches.
     */
    protected static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The dialog showing last, once it is up. */
    protected static Dialog dialog() throws Exception {
        // The latest dialog is read again on every call, so two calls can return different dialogs
        // when one opens in between.
        Await.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }
}
