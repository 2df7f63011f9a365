/*
 * Exercises XDSDK's public calls end to end, each as a game would make them, against StubServer
 * routes for the platform, TapTap, WeChat and QQ sign-in, payments and moments. A test typically
 * calls init, then a login path, then the feature under test, and checks the XDCallback events
 * recorded by GameTest along with what XDUser, the server or started intents hold afterwards. SDK
 * screens are built from the intents the game or a screen started, web sign-ins are finished by
 * browse, and payments by payWithTheStandIn. Platform listener calls report through answer into
 * answers, read in order by nextAnswer. Routes that a test replaces are always put back in a
 * finally block.
 */
package com.xd.xdsdk;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.content.Intent;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.view.ViewGroup;
import android.widget.EditText;

import com.attribution.AdTracker;
import com.pingplusplus.android.PaymentActivity;
import com.pingplusplus.android.Pingpp;
import com.taptap.sdk.AccessToken;
import com.tds.moment.TapTapMomentSdk;
import com.tds.moment.Utils;
import com.xd.sdklib.helper.XDHTTPService;
import com.xd.sdklib.helper.XDStoreToken;
import com.xd.sdklib.helper.XDUser;
import com.xd.sdklib.helper.XDWebView;
import com.xd.sdklib.helper.XDViewActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import stubserver.Await;
import stubserver.Page;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class XDSDKTest extends GameTest {
    @Test
    public void initAppliesTheAppsConfiguration() throws Exception {
        // An empty wx_appid makes the SDK hide WeChat, need_bind_mobile is read back as 1, and
        // game_type 0 gives the normal game type.
        app.addProperty("wx_appid", "");
        app.addProperty("need_bind_mobile", 1);
        app.addProperty("game_type", 0);
        init();
        assertTrue(XDPlatform.getInstance().isHideWX());
        assertEquals(1, XDCore.getNeedBindMobile());
        assertEquals(XDCore.XDGameType.XDGameTypeNormal, XDCore.mGametype);
        // The TapTap client id is "tap" followed by the app id, here "tap1001".
        assertEquals("tap" + APP_ID, com.taptap.sdk.TapTapSdk.getClientId());
    }

    @Test
    public void guestLoginLogsTheSameGuestInAgain() throws Exception {
        init();
        guestLogin();
        assertTrue(XDSDK.isLoggedIn());
        String guest = XDUser.getUser().getID();
        // A guest's access token is the same string as its user id.
        assertEquals(guest, XDSDK.getAccessToken());
        assertTrue(XDUser.getUser().isGuester());

        XDSDK.logout();
        expect("onLogoutSucceed");
        assertFalse(XDSDK.isLoggedIn());
        guestLogin();
        // After logout the stored guest comes back with the same id.
        assertEquals(guest, XDUser.getUser().getID());
    }

    @Test
    public void initFailsForAnUnknownAppOrWithoutACallback() throws Exception {
        XDSDK.initSDK(game, "no-such-app", 0, null, null, false);
        // The server's "Not Found" answer for an unknown app is passed on as the failure message.
        expect("onInitFailed Not Found");
        assertFalse(XDCore.isInited());
        app.addProperty("need_login_shiming", "no");
        XDSDK.initSDK(game, APP_ID, 0, null, null, false);
        // A string where a number is expected makes initialization fail with the JSON conversion
        // message passed on word for word.
        expect("onInitFailed Value no at need_login_shiming of type java.lang.String cannot be converted to int");
        assertFalse(XDCore.isInited());
        XDSDK.initSDK(game, "", 0, null, null, false);
        // An empty app id is refused before any request.
        expect("onInitFailed appID不能为空");
    }

    @Test
    public void taptapLoginTurnsTheSignInIntoAPlatformUser() throws Exception {
        init();
        XDSDK.taptapLogin();
        // taptapLogin starts an SDK screen that must be built here, and later() runs the delayed
        // start of the TapTap sign-in.
        sdkScreen();
        later();
        expect("onLoginSucceed");
        assertEquals("9", XDUser.getUser().getSite());

        XDSDK.logout();
        expect("onLogoutSucceed");
        // The server's refusal decides the outcome: "cancel" gives onLoginCanceled, while
        // "access_denied" gives onLoginFailed with an empty message, hence the trailing space.
        server.tapLoginRefusal = "cancel";
        XDSDK.taptapLogin();
        sdkScreen();
        later();
        expect("onLoginCanceled");
        server.tapLoginRefusal = "access_denied";
        XDSDK.taptapLogin();
        sdkScreen();
        later();
        expect("onLoginFailed ");
    }

    @Test
    public void loginShowsTheEnabledEntriesOrUsesTheStoredToken() throws Exception {
        // Without apple_client_id the Apple entry is left out of the login screen.
        app.remove("apple_client_id");
        init();
        XDSDK.hideQQ();
        // hideQQ removes the QQ entry and showVC adds the account login entry; the assertions
        // below check each entry.
        XDSDK.showVC();
        XDSDK.login();
        ActivityController<XDViewActivity> screen = sdkScreen();
        View view = screen.get().getWindow().getDecorView();
        assertNotNull(find(view, "TapTap登录"));
        assertNotNull(find(view, "微信登录"));
        assertNull(find(view, "QQ登录"));
        assertNull(find(view, "Apple登录"));
        assertNotNull(find(view, "心动账号登录"));
        click(view, "关闭");
        // The cancel is reported only after the screen has been closed and taken through pause,
        // stop and destroy.
        screen.pause().stop().destroy();
        expect("onLoginCanceled");

        // Only the guest entry is listed after this, so the TapTap entry is gone.
        XDSDK.setLoginEntries(new String[]{"GUEST_LOGIN"});
        XDSDK.login();
        screen = sdkScreen();
        view = screen.get().getWindow().getDecorView();
        assertNull(find(view, "TapTap登录"));
        click(view, "游客登录");
        expect("onLoginSucceed");
        assertTrue(screen.get().isFinishing());

        set(XDUser.class, "user", null);
        // With the user cleared from memory, autoLogin signs in from the stored token without
        // starting any screen.
        XDSDK.autoLogin();
        expect("onLoginSucceed");
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void accountLoginAsksForTheSecondFactor() throws Exception {
        server.platform.addAccount("player1", "secret", "13800138000");
        init();
        XDSDK.showVC();
        XDSDK.login();
        View view = sdkScreen().get().getWindow().getDecorView();
        // The account form's fields are found next to its title: the title's parent holds the user
        // name field at index 1 and the password field at index 2.
        click(view, "心动账号登录");
        ((EditText) ((ViewGroup) find(view, "心动账号登录").getParent()).getChildAt(1)).setText("player1");
        ((EditText) ((ViewGroup) find(view, "心动账号登录").getParent()).getChildAt(2)).setText("secret");
        click(view, "登录");
        // This account needs a second factor, so a code form appears showing the phone with its
        // middle digits masked.
        Await.until(() -> find(view, "获取验证码") != null);
        assertNotNull(find(view, "验证手机 138****8000"));
        click(view, "获取验证码");
        // For account login the code is stored under the account name, not the phone number; the
        // code field is the child at index 1 beside "获取验证码".
        Await.until(() -> server.platform.smsCodes.containsKey("player1"));
        ((EditText) ((ViewGroup) find(view, "获取验证码").getParent()).getChildAt(1)).setText(server.platform.smsCodes.get("player1"));
        click(view, "提交");
        expect("onLoginSucceed");
        // The account login yields site "1", as WeChat, QQ and TapTap logins yield "8", "3" and
        // "9" in the other tests.
        assertEquals("1", XDUser.getUser().getSite());
    }

    @Test
    public void weChatQQAndGuestSignInsLogIn() throws Exception {
        init();
        XDCore.getInstance().loginWithWX(game);
        expect("onLoginSucceed");
        assertEquals("8", XDUser.getUser().getSite());

        XDSDK.logout();
        expect("onLogoutSucceed");
        XDCore.getInstance().loginWithQQ();
        expect("onLoginSucceed");
        assertEquals("3", XDUser.getUser().getSite());

        XDSDK.logout();
        expect("onLogoutSucceed");
        XDCore.getInstance().loginWithGuester();
        expect("onLoginSucceed");
        assertTrue(XDUser.getUser().isGuester());

        XDSDK.logout();
        expect("onLogoutSucceed");
        // route returns the handler it replaces, and the finally block puts it back so later tests
        // see the original; here a 401 carrying "access_denied" ends the WeChat login with that
        // message.
        StubServer.Route weChat = server.route("/wx/oauth", r -> new StubServer.Reply(401, StubServer.json("error", "access_denied")));
        try {
            XDCore.getInstance().loginWithWX(game);
            expect("onLoginFailed access_denied");
        } finally {
            server.route("/wx/oauth", weChat);
        }
        // An empty answer to the QQ login signs nobody in; the SDK starts an XDViewActivity
        // instead.
        StubServer.Route qq = server.route("/v1/user/login/qq", r -> new StubServer.Reply(200, "{}"));
        try {
            XDCore.getInstance().loginWithQQ();
            Await.until(() -> shadowOf(game).peekNextStartedActivity() != null);
            assertEquals(XDViewActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
            assertFalse(XDSDK.isLoggedIn());
        } finally {
            server.route("/v1/user/login/qq", qq);
        }
    }

    /** Does the browser's part for a web sign-in page: fetches it and hands where it sends the browser on to the page view. */
    private static void browse(Intent started) throws Exception {
        // The page is fetched with redirects off so that the Location header holds where the
        // sign-in page sends the browser; that address goes to the page view's WebViewClient,
        // which must take it over by returning true.
        Activity web = Robolectric.buildActivity(XDWebView.class, started).setup().get();
        HttpURLConnection page = (HttpURLConnection) new URL(started.getStringExtra("url")).openConnection();
        page.setInstanceFollowRedirects(false);
        // The WebView is the second child of the first child of the content view; the casts fail
        // if that layout changes.
        WebView view = (WebView) ((ViewGroup) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, page.getHeaderField("Location")));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void appleSignsInOnItsWebPage() throws Exception {
        init();
        // hideApple removes the Apple entry even while a client id is configured.
        XDSDK.hideApple();
        XDSDK.login();
        ActivityController<XDViewActivity> screen = sdkScreen();
        assertNull(find(screen.get().getWindow().getDecorView(), "Apple登录"));
        click(screen.get().getWindow().getDecorView(), "关闭");
        screen.pause().stop().destroy();
        expect("onLoginCanceled");

        XDSDK.setLoginEntries(new String[]{"APPLE_LOGIN"});
        XDSDK.login();
        screen = sdkScreen();
        click(screen.get().getWindow().getDecorView(), "Apple登录");
        // The Apple sign-in page is started by the login screen, while the QQ page in
        // qqSignsInOnItsWebPage is started by the game.
        browse(shadowOf(screen.get()).getNextStartedActivity());
        expect("onLoginSucceed");
        assertEquals("10", XDUser.getUser().getSite());
    }

    @Test
    public void weChatSignsInOnItsWebPage() throws Exception {
        init();
        XDSDK.setWXWeb();
        XDSDK.login();
        ActivityController<XDViewActivity> screen = sdkScreen();
        click(screen.get().getWindow().getDecorView(), "微信登录");
        browse(shadowOf(screen.get()).getNextStartedActivity());
        expect("onLoginSucceed");
        assertEquals("8", XDUser.getUser().getSite());
    }

    @Test
    public void qqSignsInOnItsWebPage() throws Exception {
        init();
        XDSDK.setQQWeb();
        XDSDK.login();
        click(sdkScreen().get().getWindow().getDecorView(), "QQ登录");
        browse(shadowOf(game).getNextStartedActivity());
        expect("onLoginSucceed");
        assertEquals("3", XDUser.getUser().getSite());
    }

    @Test
    public void aRefusedOrClosedWebSignInLeavesTheLoginScreen() throws Exception {
        // Without wx_qrcode_appid the WeChat web login shows "微信登录不可用" and starts no page.
        app.remove("wx_qrcode_appid");
        init();
        XDSDK.setWXWeb();
        XDSDK.setQQWeb();
        XDSDK.login();
        ActivityController<XDViewActivity> screen = sdkScreen();
        View view = screen.get().getWindow().getDecorView();
        click(view, "微信登录");
        assertNotNull(find(dialog().getWindow().getDecorView(), "微信登录不可用"));
        assertNull(shadowOf(screen.get()).getNextStartedActivity());

        // With the refusal set, the redirect carries "access_denied", which the SDK shows in a
        // dialog without any callback.
        server.platform.webLoginRefusal = "access_denied";
        click(view, "QQ登录");
        browse(shadowOf(game).getNextStartedActivity());
        assertNotNull(find(dialog().getWindow().getDecorView(), "access_denied"));
        click(view, "QQ登录");
        Activity page = Robolectric.buildActivity(XDWebView.class, shadowOf(game).getNextStartedActivity()).setup().get();
        click(page.getWindow().getDecorView(), "关闭");
        // Closing the sign-in page finishes only that page, keeps the login screen open and
        // reports nothing.
        assertTrue(page.isFinishing());
        assertFalse(screen.get().isFinishing());
        assertTrue(events.isEmpty());
    }

    @Test
    public void aGuestBindsTapTapFromTheBindView() throws Exception {
        init();
        XDSDK.openUserBindView();
        // Without a logged-in user the bind view fails at once with this message.
        expect("onGuestBindFailed Wrong user status.");
        guestLogin();
        String guest = XDUser.getUser().getID();
        // tapAccount selects which TapTap account the server signs in; this one is not bound to
        // any user, so the guest can bind it and keep its id.
        server.tapAccount = "tap_unbound";
        XDSDK.openUserBindView();
        View view = sdkScreen().get().getWindow().getDecorView();
        click(view, "绑定TapTap");
        later();
        expect("onGuestBindSucceed");
        assertFalse(XDUser.getUser().isGuester());
        assertEquals(guest, XDUser.getUser().getID());
        assertEquals("9", XDUser.getUser().getSite());
    }

    @Test
    public void userCenterShowsTheUserAndLogsOut() throws Exception {
        init();
        // openUserCenter returns false while nobody is logged in.
        assertFalse(XDSDK.openUserCenter());
        guestLogin();
        assertTrue(XDSDK.openUserCenter());
        ShadowLooper.idleMainLooper();
        View view = sdkScreen().get().getWindow().getDecorView();
        // The user center shows a guest's name followed by "（游客）".
        assertNotNull(find(view, XDUser.getUserName() + "（游客）"));
        assertNotNull(find(view, "升级账号"));
        click(view, "退出登录");
        expect("onLogoutSucceed");
        assertFalse(XDSDK.isLoggedIn());
    }

    /** Answers of the platform's listener, as "code result". */
    private final List<String> answers = new ArrayList<>();
    /**
     * Records each answer as code, space and result, for example "-1 not login" or "0 {...}".
     */
    private final OnResultListener answer = new OnResultListener() {
        @Override
        public void onResult(int code, String result) {
            answers.add(code + " " + result);
        }
    };

    /**
     * Removes the oldest answer, so answers are checked in the order they came.
     */
    private String nextAnswer() throws Exception {
        Await.until(() -> !answers.isEmpty());
        return answers.remove(0);
    }

    /**
     * Same TapTap login path as in taptapLoginTurnsTheSignInIntoAPlatformUser, for tests that need
     * a TapTap user first.
     */
    private void taptapLogin() throws Exception {
        XDSDK.taptapLogin();
        sdkScreen();
        later();
        expect("onLoginSucceed");
    }

    @Test
    public void tapTokensAnswerFromTheServer() throws Exception {
        init();
        XDSDK.getCurrentTapToken(answer);
        // Before login the token request answers -1 with "not login".
        assertEquals("-1 not login", nextAnswer());
        server.tapAccount = "tap_tokens";
        taptapLogin();
        XDSDK.getCurrentTapToken(answer);
        String token = nextAnswer();
        assertTrue(token, token.startsWith("0 {"));
        // substring(2) strips the "0 " before the JSON.
        JSONObject tapToken = new JSONObject(token.substring(2));
        assertEquals(AccessToken.getCurrentAccessToken().kid, tapToken.getString("kid"));
        server.platform.userOfToken(XDSDK.getAccessToken()).tapToken = null;
        // The token request with true gives the same answer as before even after the server's
        // stored copy is cleared.
        XDSDK.getCurrentTapToken(true, answer);
        assertEquals(token, nextAnswer());

        XDSDK.getCurrentUserInfo(answer);
        assertEquals("0 {\"encrypted_data\":\"\",\"mobile\":\"\",\"user_info\":{}}", nextAnswer());
        XDSDK.validateTapToken(tapToken, answer);
        // The owner's token is reported as bound; once a guest is logged in, the same token shows
        // as bound to another user, and binding it fails with -1.
        assertEquals("0 {\"is_bind\":true,\"is_bind_other\":false}", nextAnswer());

        XDSDK.logout();
        expect("onLogoutSucceed");
        guestLogin();
        XDSDK.validateTapToken(tapToken, answer);
        assertEquals("0 {\"is_bind\":false,\"is_bind_other\":true}", nextAnswer());
        XDSDK.bindTapAccount(tapToken, answer);
        assertTrue(nextAnswer().startsWith("-1 "));

        server.tapAccount = "tap_for_guest";
        // A TapTap account no one holds is bound to the guest through the dialog, and the answer
        // carries its id and nickname.
        XDSDK.openBindTapDialog(answer);
        sdkScreen();
        later();
        assertEquals("0 {\"taptap_id\":\"tap_for_guest\",\"taptap_nickname\":\"Taptap_for_guest\"}", nextAnswer());
        assertEquals("tap_for_guest", XDUser.getUser().getTaptap_id());
        XDSDK.getTapToken(answer);
        sdkScreen();
        later();
        String signedIn = nextAnswer();
        assertEquals("0 " + AccessToken.getCurrentAccessToken().getJson(), signedIn);
        // The current TapTap access token returned by getTapToken can be bound, and the next token
        // request returns its access_token.
        XDSDK.bindTapAccount(new JSONObject(signedIn.substring(2)), answer);
        assertTrue(nextAnswer().startsWith("0 "));
        XDSDK.getCurrentTapToken(answer);
        assertEquals(AccessToken.getCurrentAccessToken().access_token, new JSONObject(nextAnswer().substring(2)).getString("access_token"));
    }

    @Test
    public void aSlowTapTapApprovalStillAnswersAndTheTokenFlowEnds() throws Exception {
        init();
        guestLogin();
        final CountDownLatch approval = new CountDownLatch(1);
        // The route is swapped for one that waits on the latch before running the original
        // handler, so the sign-in answer is held back while six seconds of looper time pass.
        final StubServer.Route signIn = server.route("/tap/login", null);
        server.route("/tap/login", r -> {
            approval.await();
            return signIn.handle(r);
        });
        try {
            XDSDK.getTapToken(answer);
            sdkScreen();
            later();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
            approval.countDown();
            assertTrue(nextAnswer().startsWith("0 {"));
            assertTrue(XDSDK.isLoggedIn());
        } finally {
            // Counting down again in finally frees the server's waiting thread even when an
            // assertion above fails.
            approval.countDown();
            server.route("/tap/login", signIn);
        }
        XDSDK.openUserBindView();
        ActivityController<XDViewActivity> bind = sdkScreen();
        click(bind.get().getWindow().getDecorView(), "关闭");
        bind.pause().stop().destroy();
        // Closing the bind view reports onGuestBindFailed with "cancel".
        expect("onGuestBindFailed cancel");
    }

    @Test
    public void payReachesTheServerAndThePaymentSDK() throws Exception {
        init();
        Map<String, String> order = new HashMap<>();
        order.put("Product_Price", "600");
        order.put("Product_Name", "60钻石");
        // Paying without login returns false and reports "login first".
        assertFalse(XDSDK.pay(order));
        expect("onPayFailed login first");
        guestLogin();
        order.put("Product_Price", "abc");
        // A price that is not a number is accepted by pay but fails with the parameter error
        // callback.
        assertTrue(XDSDK.pay(order));
        expect("onPayFailed 参数错误");

        order.put("Product_Price", "600");
        assertTrue(XDSDK.pay(order));
        // While a payment is running, further calls return false, both before and after the
        // payment screen has been started.
        assertFalse(XDSDK.pay(order));
        Await.until(() -> shadowOf(game).peekNextStartedActivityForResult() != null);
        assertFalse(XDSDK.pay(order));
        // The first order the server records is the 600 one.
        assertEquals(600, server.platform.orders.get(0).get("amount").getAsInt());
        // With no test result set, the payment screen ends as canceled.
        payWithTheStandIn();
        expect("onPayCanceled");

        // Once the payment test result is "success", the next payment completes.
        Pingpp.setTestResult("success");
        assertTrue(XDSDK.pay(order));
        Await.until(() -> shadowOf(game).peekNextStartedActivityForResult() != null);
        payWithTheStandIn();
        expect("onPayCompleted");
    }

    /** The payment screen runs and its result comes back to the game, which hands it on. */
    private void payWithTheStandIn() {
        // Takes the startActivityForResult intent, runs PaymentActivity through setup, then feeds
        // its result code and intent back with the original request code, as a game forwarding
        // onActivityResult would.
        ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
        Activity payment = Robolectric.buildActivity(PaymentActivity.class, started.intent).setup().get();
        XDSDK.onActivityResultData(started.requestCode, shadowOf(payment).getResultCode(), shadowOf(payment).getResultIntent());
    }

    @Test
    public void logoutForgetsTheTokenAndCookies() throws Exception {
        init();
        guestLogin();
        // The private static cookie manager is read by reflection so a cookie can be added and its
        // removal on logout checked.
        Field field = XDHTTPService.class.getDeclaredField("cookieManager");
        field.setAccessible(true);
        CookieManager cookies = (CookieManager) field.get(null);
        cookies.getCookieStore().add(URI.create("https://api-sdk.gamehub.example/"), new HttpCookie("sid", "1"));
        XDSDK.logout();
        expect("onLogoutSucceed");
        assertFalse(XDSDK.isLoggedIn());
        // Logout leaves an empty access token, an empty stored token and no cookies.
        assertEquals("", XDSDK.getAccessToken());
        assertEquals("", new XDStoreToken(game).getToken());
        assertTrue(cookies.getCookieStore().getCookies().isEmpty());
    }

    @Test
    public void exitAsksThePlayer() throws Exception {
        init();
        final List<String> choices = new ArrayList<>();
        // onCancle calls exit again from inside the callback, so canceling opens a second dialog
        // asking "是否确定退出？", whose "确定" then confirms.
        ExitCallback callback = new ExitCallback() {
            @Override
            public void onConfirm() {
                choices.add("confirm");
            }

            @Override
            public void onCancle() {
                choices.add("cancel");
                XDSDK.exit(this);
            }
        };
        XDSDK.exit(callback);
        Dialog first = dialog();
        XDSDK.exit(callback);
        // A second exit call while the first dialog shows closes that dialog.
        assertFalse(first.isShowing());
        click(dialog().getWindow().getDecorView(), "取消");
        View alert = dialog().getWindow().getDecorView();
        assertNotNull(find(alert, "是否确定退出？"));
        click(alert, "确定");
        assertEquals("[cancel, confirm]", choices.toString());
    }

    @Test
    public void protocolsOpenInTheWebActivity() throws Exception {
        XDSDK.openProtocol(0);
        // Before init the failure message starts with a space, which the recorded text shows as
        // two spaces.
        expect("onProtocolOpenFailed  XDSDK NOT INIT");
        init();
        // Protocol 2 opens the privacy page in XDWebView; protocol 3 has no address and fails.
        XDSDK.openProtocol(2);
        expect("onProtocolOpenSucceed");
        Intent page = shadowOf(game).getNextStartedActivity();
        assertEquals(server.base() + "/protocol/privacy", page.getStringExtra("url"));
        Activity web = Robolectric.buildActivity(XDWebView.class, page).setup().get();
        assertFalse(web.isFinishing());
        XDSDK.openProtocol(3);
        expect("onProtocolOpenFailed  invalid protocol url");
    }

    @Test
    public void feedbackOpensTheReportPageOrAsksAGuestToBind() throws Exception {
        init();
        guestLogin();
        XDSDK.userFeedback();
        // A guest is first asked to bind; "现在就去" opens the bind screen with the TapTap entry.
        click(dialog().getWindow().getDecorView(), "现在就去");
        View bind = sdkScreen().get().getWindow().getDecorView();
        assertNotNull(find(bind, "绑定TapTap"));

        XDSDK.logout();
        expect("onLogoutSucceed");
        server.tapAccount = "tap_reporter";
        taptapLogin();
        XDSDK.userFeedback();
        Intent report = shadowOf(game).getNextStartedActivity();
        // A TapTap user gets the report page at SERVICE_URL, then "kf" and the app id, with the
        // access token as a query parameter.
        assertEquals(XDCore.SERVICE_URL + "kf" + APP_ID + "?access_token=" + XDSDK.getAccessToken(), report.getStringExtra("url"));
    }

    @Test
    public void rolesAndChannelReachTheirParts() throws Exception {
        init();
        guestLogin();
        // setRole stores the role on the user, and clearRole removes the role id again.
        XDSDK.setRole("role1", "勇者", "10");
        assertEquals("role1", XDUser.getUser().getRoleId());
        assertEquals("勇者", XDUser.getUser().getRoleName());
        XDSDK.clearRole();
        assertNull(XDUser.getUser().getRoleId());
    }

    @Test
    public void theAppsAdChannelTurnsOnTheAdEvents() throws Exception {
        // AD_CHANNEL in the app's manifest meta-data turns on the ad events; AdTracker.events is
        // cleared first so only this test's events are compared.
        Bundle meta = new Bundle();
        meta.putString("AD_CHANNEL", "ad_spring");
        shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName()).applicationInfo.metaData = meta;
        AdTracker.events.clear();
        init();
        guestLogin();
        assertEquals("ad_spring", XDSDK.getAdChannelName(game));
        String id = XDUser.getUser().getID();
        // The guest login records an event carrying the user id, then a register call with the id
        // and "Guest".
        assertEquals("[event 19 {\"userUniqueId\":\"" + id + "\"}, register " + id + " Guest]", AdTracker.events.toString());
    }

    @Test
    public void userMomentOpensOnTheUsersTapTapAccount() throws Exception {
        init();
        server.tapAccount = "tap_moment_user";
        taptapLogin();
        // The moment page opens in a fragment tagged "MomentDialog" on the user's TapTap account.
        XDSDK.openUserMoment("{\"orientation\":1}", XDUser.getUser().getID());
        Await.until(() -> game.getFragmentManager().findFragmentByTag("MomentDialog") != null);
        ShadowLooper.idleMainLooper();
        WebView page = game.getFragmentManager().findFragmentByTag("MomentDialog").getView().findViewById(Utils.getViewId(game, "webview"));
        String url = shadowOf(page).getLastLoadedUrl();
        // The route follows "?to=" in the loaded URL, and +4 skips those four characters before
        // Base64 decoding.
        String route = new String(Base64.decode(url.substring(url.indexOf("?to=") + 4), Base64.NO_WRAP));
        assertTrue(route, route.contains("id=tap_moment_user"));
    }

    @Test
    public void momentPageReachesThePlatform() throws Exception {
        init();
        server.tapAccount = "tap_page";
        taptapLogin();
        // With 2 and 5 set for this account, the notice callback reports code 20000 and 7.
        server.moment.followApps.put("tap_page", 2);
        server.moment.followUsers.put("tap_page", 5);
        final List<String> moment = new ArrayList<>();
        TapTapMomentSdk.setCallback(new TapTapMomentSdk.TapMomentCallback() {
            @Override
            public void onCallback(int code, String message) {
                moment.add(code + " " + message);
            }
        });
        TapTapMomentSdk.getNoticeData();
        Await.until(() -> !moment.isEmpty());
        assertEquals("[20000 7]", moment.toString());

        TapTapMomentSdk.openTapMoment(new TapTapMomentSdk.Config());
        ShadowLooper.idleMainLooper();
        WebView page = game.getFragmentManager().findFragmentByTag("MomentDialog").getView().findViewById(Utils.getViewId(game, "webview"));
        // Page.call runs a bridge handler on the moment page and returns its answer as JSON text;
        // a plain string in place of the token makes checkBindTap fail.
        JSONObject token = new JSONObject((String) Page.call(page, "getAccessToken", null));
        assertEquals(AccessToken.getCurrentAccessToken().kid, token.getString("kid"));
        assertEquals("", new JSONObject((String) Page.call(page, "getPrivateUserInfo", null)).getString("encrypted_data"));
        assertEquals(true, new JSONObject((String) Page.call(page, "checkBindTap", token)).getBoolean("is_bind"));
        assertEquals("tap_page", new JSONObject((String) Page.call(page, "bindTapTap", token)).getString("taptap_id"));
        assertEquals("failed", new JSONObject((String) Page.call(page, "checkBindTap", "token")).getString("error"));
        // These two handlers open a TapTap sign-in screen; each answer arrives as a message whose
        // responseId is "cb_" plus the handler name.
        for (String handler : new String[]{"getTapToken", "bindTapAccount"}) {
            Page.send(page, handler, new JSONObject().put("tip", "绑定TapTap"));
            sdkScreen();
            later();
            Await.until(() -> Page.lastMessage(page).optString("responseId").equals("cb_" + handler));
            JSONObject answer = new JSONObject(Page.lastMessage(page).getString("responseData"));
            assertEquals(handler, AccessToken.getCurrentAccessToken().kid, answer.getString("kid"));
        }
        // The real-name data is built as JSON, URL-encoded in UTF-8 and then Base64-encoded
        // without line breaks, before being sent to the page's handler.
        String certification = Base64.encodeToString(URLEncoder.encode("{\"name\":\"张三\",\"idCard\":\"110101199001011234\"}", "utf-8").getBytes(), Base64.NO_WRAP);
        Page.send(page, "sendCertification", certification);
        expect("onRealNameSucceed");
        assertEquals(1, XDUser.getUser().getAuthoriz_state());
    }
}
