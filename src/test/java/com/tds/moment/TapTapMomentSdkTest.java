/*
 * Drives TapTapMomentSdk against the StubServer from a Robolectric game activity, with a callback
 * that turns each result into "code message" text. Moment pages open as a fragment tagged
 * "MomentDialog" holding a web view; tests reach the page's handlers through Page.call, Page.send
 * and Page.lastMessage, and check loaded URLs, bridge replies, alerts, the bottom sheet, login and
 * the network-error dialog. initSdk must come before any open call, and dialog() runs the main
 * looper first so pending fragment transactions have committed before the lookup. results() clears
 * the list each time it is read, so every assertion sees only the codes since the last one.
 */
package com.tds.moment;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Environment;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taptap.sdk.AccessToken;
import com.taptap.sdk.LoginManager;
import com.tds.common.bridge.BridgeCallback;
import com.tds.moment.view.BottomSheet;
import com.tds.moment.view.LoginResultActivity;
import com.tds.moment.view.NetworkErrorDialog;
import com.tds.moment.wrapper.TDSMomentServiceImpl;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import stubserver.Await;
import stubserver.Page;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TapTapMomentSdkTest {
    private static StubServer server;
    /**
     * Callback results in arrival order, as code alone or code plus message.
     */
    private final List<String> results = new ArrayList<>();
    /**
     * Kept so tests can pause, resume or destroy the game activity and see what the SDK does.
     */
    private ActivityController<Activity> controller;
    private Activity game;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() {
        controller = Robolectric.buildActivity(Activity.class).setup();
        game = controller.get();
        TapTapMomentSdk.setCallback(new TapTapMomentSdk.TapMomentCallback() {
            @Override
            public void onCallback(int code, String message) {
                // An empty message adds nothing, so code 30000 with "" is recorded as "30000".
                results.add(code + (message.isEmpty() ? "" : " " + message));
            }
        });
    }

    private void init() {
        TapTapMomentSdk.initSdk(game, "client7");
        // Throws away the codes from init, so tests see only those from what follows.
        results.clear();
    }

    private String results() {
        String all = results.toString();
        results.clear();
        return all;
    }

    private Fragment dialog() {
        // Runs pending transactions first, so this returns null once a close has gone through.
        ShadowLooper.idleMainLooper();
        return game.getFragmentManager().findFragmentByTag("MomentDialog");
    }

    private WebView webView() {
        return dialog().getView().findViewById(Utils.getViewId(game, "webview"));
    }

    private static String route(String route) {
        // Builds the "?to=" query from the route's bytes in Base64 without line breaks, the same
        // form the publish pages load.
        return "?to=" + Base64.encodeToString(route.getBytes(), Base64.NO_WRAP);
    }

    private static File file(String name) throws Exception {
        // Each file holds the ten ASCII digits 0 to 9, so a read at offset 4 with limit 3 gives
        // "456".
        File file = File.createTempFile("moment", name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("0123456789".getBytes());
        }
        return file;
    }

    @Test
    public void initReportsAndFollowsTheActivity() {
        // A null activity reports 40100 with a message, each good init reports 40000, and pausing
        // and resuming the game reports 500 and then 600.
        TapTapMomentSdk.initSdk(null, "client7");
        TapTapMomentSdk.initSdk(game, "client7");
        TapTapMomentSdk.initSdk(game, "client7");
        controller.pause();
        controller.resume();
        assertEquals("[40100 invalid activity, 40000, 40000, 500, 600]", results());
    }

    @Test
    public void noticeDataNeedsAPlatformLogin() throws Exception {
        init();
        // Without a platform login the notice data call fails at once with 20100.
        TapTapMomentSdk.getNoticeData();
        assertEquals("[20100 xd not login]", results());
    }

    @Test
    public void callsBeforeInitThrow() throws Exception {
        // Nulling the activity reference and the client id by reflection puts the SDK back to
        // never initialised.
        for (String name : new String[]{"activityWeakReference", "clientId"}) {
            Field field = TapTapMomentSdk.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        try {
            TapTapMomentSdk.openTapMoment(new TapTapMomentSdk.Config());
            fail();
        } catch (RuntimeException e) {
            assertEquals("please init first", e.getMessage());
        }
    }

    @Test
    public void openTapMomentShowsThePageUntilItIsClosed() {
        init();
        TapTapMomentSdk.openTapMoment(new TapTapMomentSdk.Config());
        // The default page is the moment host with the client id as its path; opening reports
        // 30000, and the close button removes the fragment and reports 30100.
        assertEquals("https://tds-moment.taptap.com/client7/", shadowOf(webView()).getLastLoadedUrl());
        assertEquals("[30000]", results());

        dialog().getView().findViewById(Utils.getViewId(game, "close")).performClick();
        assertNull(dialog());
        assertEquals("[30100]", results());
    }

    @Test
    public void publishAndUserPagesCarryTheirRouteAndFiles() throws Exception {
        init();
        String image = file(".png").getPath();
        // Of the two image paths only the existing file ends up in image_paths; the missing one is
        // dropped.
        TapTapMomentSdk.publishMoment(new TapTapMomentSdk.Config(), new String[]{image, "/no/such.png"}, "hello");
        assertEquals("https://tds-moment.taptap.com/client7/" + route("itkMoments://forum/moment-editor?from=sdk"),
                shadowOf(webView()).getLastLoadedUrl());
        JSONObject data = new JSONObject((String) Page.call(webView(), "getMomentConfig", null));
        assertEquals("[\"" + image + "\"]", data.getJSONArray("image_paths").toString().replace("\\/", "/"));
        assertEquals("hello", data.getString("content"));
        JSONObject chunk = (JSONObject) Page.call(webView(), "getFileData", new JSONObject().put("id", image).put("offset", 4).put("limit", 3));
        assertEquals("456", new String(Base64.decode(chunk.getString("data"), Base64.NO_WRAP)));
        // An id that was not handed to publish comes back with empty data.
        assertEquals("", ((JSONObject) Page.call(webView(), "getFileData", new JSONObject().put("id", "/etc/passwd"))).getString("data"));
        TapTapMomentSdk.closeMoment();
        assertNull(dialog());

        String video = file(".mp4").getPath();
        TapTapMomentSdk.publishVideoMoment(new TapTapMomentSdk.Config(), new String[]{video}, new String[]{image}, "t", "d");
        data = new JSONObject((String) Page.call(webView(), "getMomentConfig", null));
        assertTrue(shadowOf(webView()).getLastLoadedUrl().endsWith(route("itkMoments://forum/video-editor?from=sdk")));
        assertEquals("t", data.getString("title"));
        assertEquals(1, data.getJSONArray("video_paths").length());
        TapTapMomentSdk.closeMoment();
        assertNull(dialog());

        // With only a missing video there is no video_paths key at all.
        TapTapMomentSdk.publishVideoMoment(new TapTapMomentSdk.Config(), new String[]{"/no/such.mp4"}, "t", "d");
        assertFalse(new JSONObject((String) Page.call(webView(), "getMomentConfig", null)).has("video_paths"));
        TapTapMomentSdk.closeMoment();
        assertNull(dialog());

        TapTapMomentSdk.openUserMoment(new TapTapMomentSdk.Config(), "u1");
        String url = shadowOf(webView()).getLastLoadedUrl();
        // Decodes what follows "?to=", four characters, back into the route to check its openId.
        String decoded = new String(Base64.decode(url.substring(url.indexOf("?to=") + 4), Base64.NO_WRAP));
        assertTrue(decoded, decoded.startsWith("itkMoments://forum/user?") && decoded.contains("openId=" + Utils.encodeToBase64("u1")));
        TapTapMomentSdk.closeMoment();
        assertNull(dialog());
        // Four open and close pairs give four 30000 and 30100 pairs, in order.
        assertEquals("[30000, 30100, 30000, 30100, 30000, 30100, 30000, 30100]", results());
    }

    @Test
    public void closeMomentWithAnAlertAsksFirst() {
        init();
        TapTapMomentSdk.openTapMoment(new TapTapMomentSdk.Config());
        dialog();
        // With a title and content, closing first shows an "Alert" fragment; the negative button
        // leaves the moment open.
        TapTapMomentSdk.closeMoment("提示", "确定离开?");
        ShadowLooper.idleMainLooper();
        Fragment alert = game.getFragmentManager().findFragmentByTag("Alert");
        alert.getView().findViewById(Utils.getViewId(game, "tv_negative")).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(dialog() != null);

        // Null title and content still show the alert, with a built-in content text; the positive
        // button closes the moment.
        TapTapMomentSdk.closeMoment(null, null);
        ShadowLooper.idleMainLooper();
        alert = game.getFragmentManager().findFragmentByTag("Alert");
        TextView content = alert.getView().findViewById(Utils.getViewId(game, "tv_alert_content"));
        assertEquals("匹配成功，进入游戏", content.getText().toString());
        alert.getView().findViewById(Utils.getViewId(game, "tv_positive")).performClick();
        assertNull(dialog());
        assertEquals("[30000, 50000, 50100, 30100]", results());
    }

    @Test
    public void pageHandlersAnswerThePage() throws Exception {
        init();
        TapTapMomentSdk.openTapMoment(new TapTapMomentSdk.Config());
        WebView webView = webView();
        JSONArray names = ((JSONObject) Page.call(webView, "supportHandlers", null)).getJSONArray("name");
        // The page is told 20 handler names.
        assertEquals(20, names.length());
        // A sticky battery broadcast of 40 out of 100 while charging reaches the page as
        // deviceStatusDidChange with BATTERY_LEVEL 40; getDeviceInfo then reports BATTERY_STATUS 1
        // and no TapTap client installed.
        game.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 40)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
        ShadowLooper.idleMainLooper();
        JSONObject changed = Page.lastMessage(webView);
        assertEquals("deviceStatusDidChange", changed.getString("handlerName"));
        assertEquals(40, new JSONObject(changed.getString("data")).getInt("BATTERY_LEVEL"));
        JSONObject device = new JSONObject((String) Page.call(webView, "getDeviceInfo", null));
        assertEquals("Android", device.getString("PLT"));
        assertEquals(1, device.getInt("BATTERY_STATUS"));
        assertFalse(device.getBoolean("HAS_TAPTAP_CLIENT"));

        Page.send(webView, "alert", new JSONObject().put("title", "t").put("content", "c").put("positive", "好").put("negative", "不"));
        Fragment alert = game.getFragmentManager().findFragmentByTag("Alert");
        alert.getView().findViewById(Utils.getViewId(game, "tv_positive")).performClick();
        // The positive button's answer reaches the page asynchronously, hence the wait for
        // responseData.
        Await.until(() -> Page.lastMessage(webView).has("responseData"));
        assertEquals("onPositive", Page.lastMessage(webView).getJSONObject("responseData").getString("positive"));

        // The external-browser route carries the target URL in Base64 and starts an ACTION_VIEW
        // intent for it.
        Page.send(webView, "openBrowser", "tapitk://browser/external?to=" + Utils.encodeToBase64("https://news.example/a"));
        Intent browser = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://news.example/a", browser.getDataString());

        // A page-sent closeMoment with state 1, 2 and 0 reports 10000, 10100 and 10200, each
        // followed by 30100; every reopen makes a new fragment, so webView() is looked up again on
        // each pass.
        for (int state : new int[]{1, 2, 0}) {
            Page.send(webView(), "closeMoment", new JSONObject().put("state", state));
            assertNull(dialog());
            TapTapMomentSdk.openTapMoment(new TapTapMomentSdk.Config());
        }
        assertEquals("[30000, 10000, 30100, 30000, 10100, 30100, 30000, 10200, 30100, 30000]", results());
    }

    @Test
    public void longClickSavesTheImageAndTellsThePage() throws Exception {
        init();
        // addImage gives the URL the server serves the bytes at; a long click of type 1 on it
        // opens the bottom sheet, whose first row saves the image.
        String url = server.moment.addImage("cat.png", new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        TapTapMomentSdk.openTapMoment(new TapTapMomentSdk.Config());
        final WebView webView = webView();
        Page.send(webView, "longClick", new JSONObject().put("type", 1).put("data", url));
        Fragment sheet = game.getFragmentManager().findFragmentByTag(BottomSheet.TAG);
        LinearLayout rows = sheet.getView().findViewById(Utils.getViewId(game, "ll_container"));
        assertEquals("保存图片", ((TextView) rows.getChildAt(0)).getText().toString());
        rows.getChildAt(0).performClick();
        // The page is told the result through its toast handler only once the download has been
        // saved, so the test waits for that message.
        Await.until(() -> "toast".equals(Page.lastMessage(webView).optString("handlerName")));
        JSONObject toast = Page.lastMessage(webView);
        assertEquals("保存成功", toast.getJSONObject("data").getString("message"));
        // Saved into the public Pictures directory, keeping the .png ending.
        File[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".png"));
    }

    @Test
    public void loginByTapHandsTheTokenToTheGameAndThePage() throws Exception {
        LoginManager.getInstance().logout();
        init();
        // With nobody logged in and no token set, the page's loginByTap has to start
        // LoginResultActivity for a result.
        TapTapMomentSdk.setLoginToken(null);
        TapTapMomentSdk.openTapMoment(new TapTapMomentSdk.Config());
        final WebView webView = webView();
        Page.send(webView, "loginByTap", null);
        Intent login = shadowOf(game).getNextStartedActivityForResult().intent;
        assertEquals(LoginResultActivity.class.getName(), login.getComponent().getClassName());

        final Activity loginActivity = Robolectric.buildActivity(LoginResultActivity.class, login).setup().get();
        // The login activity finishes by itself; its result is then handed back to the game, which
        // brings 60000 with the token's JSON.
        Await.until(loginActivity::isFinishing);
        shadowOf(game).receiveResult(login, shadowOf(loginActivity).getResultCode(), shadowOf(loginActivity).getResultIntent());
        String token = AccessToken.getCurrentAccessToken().getJson();
        assertEquals("[30000, 60000 " + token + "]", results());

        // Only after setHandleLoginResult(true) does the page receive the token as its
        // responseData.
        TapTapMomentSdk.setHandleLoginResult(true);
        Await.until(() -> Page.lastMessage(webView).has("responseData"));
        assertEquals(token, Page.lastMessage(webView).getString("responseData"));

        // After the first game is destroyed and a new one initialised, the loading dialog must
        // belong to the new activity.
        controller.pause().stop().destroy();
        game = Robolectric.setupActivity(Activity.class);
        init();
        TapTapMomentPlatform.showLoadingForLoginResult(null);
        assertSame(game, ShadowDialog.getLatestDialog().getOwnerActivity());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void offlinePageShowsTheErrorViewUntilRefreshed() throws Exception {
        init();
        ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network makes the open show NetworkErrorDialog over the page.
        shadowOf(cm).setActiveNetworkInfo(null);
        TapTapMomentSdk.openTapMoment(new TapTapMomentSdk.Config());
        WebView webView = webView();
        Dialog error = ShadowDialog.getLatestDialog();
        assertTrue(error instanceof NetworkErrorDialog);
        assertTrue(error.isShowing());

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The retry view is found by its text, the network_error_tip string, because it is
        // searched by content rather than by id.
        View retry = findText(error.getWindow().getDecorView(), game.getString(Utils.getString(game, "network_error_tip")));
        retry.performClick();
        // One second of main-looper time lets the retry reload the page once and dismiss the
        // dialog.
        shadowOf(game.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(1, shadowOf(webView).getReloadInvocations());
        assertFalse(error.isShowing());
    }

    private static View findText(View view, String text) {
        // Depth-first search that returns the first TextView whose text equals the given one, or
        // null if none matches.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = findText(((android.view.ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void bridgeServiceWrapsEachResult() {
        final List<String> answers = new ArrayList<>();
        // The service wraps every result as JSON with code and message, so each callback line is
        // one such object.
        TDSMomentServiceImpl service = new TDSMomentServiceImpl();
        service.setMomentCallback(new BridgeCallback() {
            @Override
            public void onResult(String result) {
                answers.add(result);
            }
        });
        service.initSdk("client7", game);
        service.setLoginToken("{\"kid\":\"k1\",\"access_token\":\"a1\",\"mac_key\":\"m1\"}");
        service.openTapMoment(TapTapMomentSdk.ORIENTATION_PORTRAIT);
        assertEquals("https://tds-moment.taptap.com/client7/", shadowOf(webView()).getLastLoadedUrl());
        service.closeMoment();
        assertNull(dialog());
        service.publishMoment(0, new String[0], "c");
        dialog();
        // Closing with a title and content leaves the alert showing, and no close code is sent
        // while it waits.
        service.closeMoment("t", "c");
        ShadowLooper.idleMainLooper();
        assertTrue(game.getFragmentManager().findFragmentByTag("Alert") != null);
        assertEquals("[{\"code\":40000,\"message\":\"\"}, {\"code\":30000,\"message\":\"\"}, {\"code\":30100,\"message\":\"\"}, "
                + "{\"code\":30000,\"message\":\"\"}]", answers.toString());
    }
}
