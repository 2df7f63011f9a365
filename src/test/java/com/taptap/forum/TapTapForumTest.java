/*
 * Opens the forum through TapTapSdk and checks what TapTapActivity does with the intent it is
 * given: the page URL built from app id, site, orientation, path and locale, back handling, and
 * the appear and disappear events. The forum fragment's JavaScriptBridgeWebView answers the page's
 * handlers through Page.call, using the sign-in service on the StubServer for login, logout and
 * refusals. Links to other hosts open in InternalWebDialog, whose title, menu, clipboard copy,
 * refresh and close are checked too. setUp logs out first, so every test starts with no access
 * token.
 */
package com.taptap.forum;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.taptap.forum.forum.ForumFragment;
import com.taptap.forum.forum.InternalWebDialog;
import com.taptap.forum.forum.JavaScriptBridgeWebView;
import com.taptap.sdk.AccessToken;
import com.taptap.sdk.LoginManager;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import stubserver.Page;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TapTapForumTest {
    private static StubServer server;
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
        // The silent-login check relies on no token being left from an earlier test.
        LoginManager.getInstance().logout();
        game = Robolectric.setupActivity(Activity.class);
    }

    private ActivityController<TapTapActivity> startForum() {
        // openTapTapForum only starts an intent; the activity is then built from that same intent
        // so its extras reach it.
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(TapTapActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(TapTapActivity.class, started).setup();
    }

    private static JavaScriptBridgeWebView webViewOf(TapTapActivity forum) {
        // The fragment tagged "forum" wraps the web view in a ViewGroup, and the web view is its
        // first child.
        ViewGroup wrapper = (ViewGroup) forum.getSupportFragmentManager().findFragmentByTag("forum").getView();
        return (JavaScriptBridgeWebView) wrapper.getChildAt(0);
    }

    /** The reply the page gets from a handler, as JSON. */
    private static JSONObject fromPage(WebView webView, String handler) throws Exception {
        // Turns an unquoted "status:" key in the reply into a quoted one before parsing, so the
        // logout reply can be read as JSON.
        return new JSONObject(((String) Page.call(webView, handler, new JSONObject())).replace("status:", "\"status\":"));
    }

    @Test
    public void openForumShowsTheAppsPageAndReportsAppearAndDisappear() {
        final List<String> events = new ArrayList<>();
        TapTapSdk.setListener(new TapTapSdk.TapTapSdkListener() {
            @Override
            public void onForumAppear() {
                events.add("appear");
            }

            @Override
            public void onForumDisappear() {
                events.add("disappear");
            }
        });
        // Locale.US becomes lang=en-US and the path /tab/hot is URL-encoded into uri=%2Ftab%2Fhot.
        TapTapSdk.openTapTapForum(game, "58881", TapTapSdk.ORIENTATION_PORTRAIT, "/tab/hot", Locale.US);
        ActivityController<TapTapActivity> controller = startForum();
        TapTapActivity forum = controller.get();
        // Runs the posted work so the appear event has fired before it is checked.
        ShadowLooper.idleMainLooper();

        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, forum.getRequestedOrientation());
        WebView webView = webViewOf(forum);
        assertEquals("https://forum.gamesdk.example/app/58881?lang=en-US&uri=%2Ftab%2Fhot", shadowOf(webView).getLastLoadedUrl());
        assertEquals("[appear]", events.toString());

        // With two history entries the first back press goes back inside the page and leaves the
        // activity open; the second finishes it.
        shadowOf(webView).pushEntryToHistory("https://forum.gamesdk.example/app/58881?lang=en-US&uri=%2Ftab%2Fhot");
        shadowOf(webView).pushEntryToHistory("https://forum.gamesdk.example/app/58881/topic/7");
        forum.onBackPressed();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(forum.isFinishing());
        forum.onBackPressed();
        assertTrue(forum.isFinishing());

        // The disappear event only arrives after the activity is destroyed and the looper has run.
        controller.pause().stop().destroy();
        ShadowLooper.idleMainLooper();
        assertEquals("[appear, disappear]", events.toString());
    }

    @Test
    public void configAndCommonWebViewChooseThePage() {
        // With site "io" the host becomes forum-io; without an orientation the activity asks for
        // sensor landscape, and without a path the URL carries only the default locale's language
        // tag.
        TapTapSdk.Config config = new TapTapSdk.Config();
        config.appid = "7";
        config.site = "io";
        TapTapSdk.openTapTapForum(game, config);
        TapTapActivity forum = startForum().get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, forum.getRequestedOrientation());
        assertEquals("https://forum-io.gamesdk.example/app/7?lang=" + Locale.getDefault().toLanguageTag(),
                shadowOf(webViewOf(forum)).getLastLoadedUrl());

        // A "common_webview" intent loads its uri exactly as given, with no forum parameters
        // added.
        Intent intent = new Intent(game, TapTapActivity.class).putExtra("type", "common_webview")
                .putExtra("uri", "https://pages.example/event");
        TapTapActivity page = Robolectric.buildActivity(TapTapActivity.class, intent).setup().get();
        assertEquals("https://pages.example/event", shadowOf(webViewOf(page)).getLastLoadedUrl());
    }

    @Test
    public void loginHandlersAnswerThePageThroughTheSignInService() throws Exception {
        TapTapSdk.openTapTapForum(game, "58881");
        WebView webView = webViewOf(startForum().get());

        // With nobody logged in the silent handler answers with an error instead of starting a
        // login.
        assertEquals("no access token", fromPage(webView, "getOauthInfoSilent").getString("err"));

        // getOauthInfo signs in through the service and returns the new current token; a silent
        // call after that returns the same kid.
        JSONObject token = fromPage(webView, "getOauthInfo");
        assertEquals(AccessToken.getCurrentAccessToken().access_token, token.getString("access_token"));
        assertEquals(AccessToken.getCurrentAccessToken().mac_key, token.getString("mac_key"));
        assertEquals(token.getString("kid"), fromPage(webView, "getOauthInfoSilent").getString("kid"));

        // The page's logout also clears the SDK's current token.
        assertEquals("ok", fromPage(webView, "logout").getString("status"));
        assertNull(AccessToken.getCurrentAccessToken());

        // tapLoginRefusal makes the server refuse the sign-in: "cancel" comes back as the exact
        // error, "access_denied" only inside a longer error text, and no token is stored.
        server.tapLoginRefusal = "cancel";
        assertEquals("cancel", fromPage(webView, "getOauthInfo").getString("err"));
        server.tapLoginRefusal = "access_denied";
        assertTrue(fromPage(webView, "getOauthInfo").getString("err").contains("access_denied"));
        assertNull(AccessToken.getCurrentAccessToken());
    }

    @Test
    public void linksToOtherHostsOpenInTheInternalDialog() {
        TapTapSdk.openTapTapForum(game, "58881");
        WebView webView = webViewOf(startForum().get());
        // A link on the forum's own host stays in the web view (false); any other host is taken
        // over (true) and opened in InternalWebDialog.
        assertFalse(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://forum.gamesdk.example/app/58881/topic/1"));
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://news.example/a"));
        assertTrue(ShadowDialog.getLatestDialog() instanceof InternalWebDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void internalWebDialogShowsThePageAndItsMenu() {
        // Locale.US gives English menu labels; null gives Chinese ones, as the last dialog shows.
        InternalWebDialog dialog = new InternalWebDialog(game, "https://news.example/a", Locale.US);
        dialog.show();
        Context context = dialog.getContext();
        // Views are found by resource name through ForumUtils.getViewId rather than through R
        // fields.
        WebView webView = dialog.findViewById(ForumUtils.getViewId(context, "wv_internal_dialog"));
        assertEquals("https://news.example/a", shadowOf(webView).getLastLoadedUrl());
        // The title bar follows the title the page reports to the chrome client.
        shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, "News");
        TextView title = dialog.findViewById(ForumUtils.getViewId(context, "tv_internal_dialog_title"));
        assertEquals("News", title.getText().toString());

        // The more button opens a PopupWindow whose first row copies the page URL to the clipboard
        // and whose second reloads the page.
        dialog.findViewById(ForumUtils.getViewId(context, "ib_internal_dialog_more")).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        LinearLayout items = (LinearLayout) menu.getContentView();
        assertEquals("Copy link", ((TextView) items.getChildAt(0)).getText().toString());
        items.getChildAt(0).performClick();
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://news.example/a", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Refresh", ((TextView) items.getChildAt(1)).getText().toString());
        items.getChildAt(1).performClick();
        assertEquals(1, shadowOf(webView).getReloadInvocations());

        dialog.findViewById(ForumUtils.getViewId(context, "ib_internal_dialog_close")).performClick();
        assertFalse(dialog.isShowing());

        InternalWebDialog chinese = new InternalWebDialog(game, "https://news.example/b", null);
        chinese.show();
        chinese.findViewById(ForumUtils.getViewId(context, "ib_internal_dialog_more")).performClick();
        LinearLayout labels = (LinearLayout) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("复制链接", ((TextView) labels.getChildAt(0)).getText().toString());
    }
}
