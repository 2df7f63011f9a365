/*
 * Tests the SDK's in-game dialogs, namely privacy consent, the real-name and phone forms, and the
 * anti-addiction tips and countdown, against the stub server's platform and anti-addiction parts.
 * Each test begins with the server clock at 10:00, initializes the SDK and usually logs in as a
 * guest, then opens a dialog through XDSDK. It fills fields by resource name through type, clicks
 * buttons by their text and reads the alert text. It then checks both the recorded callbacks and
 * what the server stored for the user found through the SDK's access token.
 */
package com.xd.xdsdk;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.taptap.antiaddiction.core.AntiAddictionKit;
import com.xd.sdk.ui.Res;
import com.xd.sdklib.helper.XDUser;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

import stubserver.Await;
import stubserver.PlatformServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PlatformDialogsTest extends GameTest {
    /**
     * An id number the forms accept, used wherever a valid one is needed; "123" serves as the
     * rejected one.
     */
    private static final String ADULT_ID = "110101199001011234";

    @Before
    public void daytime() {
        // Sets the server's time to 10:00 before every test; antiAddictionTipsDecideTheLogin later
        // moves it to 23:00, where login is refused.
        server.antiAddiction.setTime(10, 0);
    }

    /**
     * Resolves the view id from its resource name with Res.id in the dialog's own context; when
     * the dialog has no view of that name, setText ends in a NullPointerException.
     */
    private static void type(Dialog dialog, String id, String text) {
        ((TextView) dialog.findViewById(Res.id(dialog.getContext(), id))).setText(text);
    }

    /**
     * Both calls to dialog() wait for the latest showing dialog, so the text is read from
     * whichever alert is newest at that moment.
     */
    private static String alertText() throws Exception {
        return ((TextView) dialog().findViewById(Res.id(dialog().getContext(), "tv_alert_content"))).getText().toString();
    }

    /**
     * Looks up the server's record of the logged-in user through the access token the SDK
     * currently holds.
     */
    private PlatformServer.User serverUser() {
        return server.platform.userOfToken(XDSDK.getAccessToken());
    }

    @Test
    public void privacyDialogShowsTheProtocolsAndPostsTheConsent() throws Exception {
        XDSDK.openPrivacyDialog();
        // Before init the call shows no dialog at all.
        assertNull(ShadowDialog.getLatestDialog());
        init();
        guestLogin();
        XDSDK.openPrivacyDialog();
        Dialog privacy = dialog();
        assertEquals("用户协议与隐私政策", ((TextView) privacy.findViewById(Res.id(game, "privacy_title"))).getText().toString());
        Spanned links = (Spanned) ((TextView) privacy.findViewById(Res.id(game, "privacy_link_tip"))).getText();
        // The link tip carries three clickable spans; clicking the third one starts a page whose
        // "url" extra is the server's privacy protocol address.
        ClickableSpan[] spans = links.getSpans(0, links.length(), ClickableSpan.class);
        assertEquals(3, spans.length);
        spans[2].onClick(privacy.findViewById(Res.id(game, "privacy_link_tip")));
        assertEquals(server.base() + "/protocol/privacy", shadowOf(game).getNextStartedActivity().getStringExtra("url"));

        // Refusing hides the privacy dialog and shows an alert naming the three agreements; "查看协议"
        // on that alert brings the same privacy dialog back.
        click(privacy.getWindow().getDecorView(), "不同意");
        assertFalse(privacy.isShowing());
        assertEquals("你需要同意《用户协议》与《游戏协议》与《隐私政策》才能继续游戏。", alertText());
        click(dialog().getWindow().getDecorView(), "查看协议");
        assertTrue(privacy.isShowing());
        click(privacy.getWindow().getDecorView(), "同意");
        expect("onProtocolAgreed");
        // Agreeing both fires onProtocolAgreed and reaches the server, which lists the user's id
        // in privacyAgreed.
        assertTrue(server.platform.privacyAgreed.contains(XDUser.getUser().getID()));
    }

    @Test
    public void realNameDialogChecksTheFormAndSubmits() throws Exception {
        init();
        XDSDK.openRealName();
        ShadowLooper.idleMainLooper();
        // Before login, a dialog may exist here but it is not showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        guestLogin();
        XDSDK.openRealName();
        Dialog realName = dialog();
        click(realName.getWindow().getDecorView(), "提交");
        // With every field empty, the name check reports first.
        assertEquals("请填写真实姓名", alertText());
        type(realName, "name", "张三");
        type(realName, "id_number", "123");
        click(realName.getWindow().getDecorView(), "提交");
        // Waited for rather than read once, since the format error may come after the click
        // returns.
        Await.until(() -> alertText().equals("身份证号码格式错误"));
        type(realName, "id_number", ADULT_ID);
        click(realName.getWindow().getDecorView(), "提交");
        expect("onRealNameSucceed");
        assertEquals("张三", serverUser().fullName);
        assertEquals(1, XDUser.getUser().getAuthoriz_state());
        // Logging out and in again shows that the new login carries the anti-addiction token the
        // server stored for the user.
        XDSDK.logout();
        expect("onLogoutSucceed");
        guestLogin();
        assertEquals(serverUser().antiToken, XDUser.getUser().getAntiAnddictionToken());

        XDSDK.openRealNameAndPhoneView();
        realName = dialog();
        // Closing the combined form opens a second dialog, and choosing "回到游戏" there reports the
        // cancel as onRealNameFailed.
        realName.findViewById(Res.id(game, "close")).performClick();
        click(dialog().getWindow().getDecorView(), "回到游戏");
        expect("onRealNameFailed REALNAME_CANCEL");
    }

    @Test
    public void phoneFormSendsACodeAndBindsThePhoneWithTheRealName() throws Exception {
        init();
        guestLogin();
        XDSDK.openMobileVerifyView();
        Dialog auth = dialog();
        type(auth, "name_tv", "张三");
        type(auth, "id_tv", ADULT_ID);
        type(auth, "phone_tv", "13800138000");
        click(auth.getWindow().getDecorView(), "获取验证码");
        // The code is stored on the server under the number with "86" put before it, so
        // "13800138000" becomes "8613800138000".
        Await.until(() -> server.platform.smsCodes.containsKey("8613800138000"));
        Button code = (Button) auth.findViewById(Res.id(game, "authcode_btn"));
        // After a code is sent the button counts down from 60s and stays disabled.
        Await.until(() -> code.getText().toString().equals("60s"));
        assertFalse(code.isEnabled());
        // Types a code sure to differ from the one sent: "111111" when the sent code is "000000",
        // otherwise "000000".
        type(auth, "authcode_tv", "000000".equals(server.platform.smsCodes.get("8613800138000")) ? "111111" : "000000");
        click(auth.getWindow().getDecorView(), "提交");
        Await.until(() -> alertText().equals("验证码错误"));
        type(auth, "authcode_tv", server.platform.smsCodes.get("8613800138000"));
        click(auth.getWindow().getDecorView(), "提交");
        expect("onRealNameSucceed");
        assertEquals("13800138000", XDUser.getUser().getPhone());
        assertEquals(1, XDUser.getUser().getAuthoriz_state());
    }

    @Test
    public void realNameInfoFromTheGameVerifiesTheUser() throws Exception {
        init();
        // Sent before login; the guestLogin that follows expects only onLoginSucceed, so this call
        // must produce no callback.
        XDSDK.sendRealNameInfo("张三", ADULT_ID);
        guestLogin();
        XDSDK.sendRealNameInfo("张三", "123");
        expect("onRealNameFailed 身份证号码格式错误");
        XDSDK.sendRealNameInfo("张三", ADULT_ID);
        expect("onRealNameSucceed");
        assertEquals(1, XDUser.getUser().getAuthoriz_state());
        // The server's anti-addiction record for the user's token gets account type 4 once the
        // data is accepted.
        assertEquals(4, server.antiAddiction.users.get(serverUser().antiToken).accountType);
    }

    @Test
    public void antiAddictionTipsDecideTheLogin() throws Exception {
        // Turning anti-addiction on for the app makes login show a tip that must be answered
        // before onLoginSucceed arrives.
        app.addProperty("anti_addiction", 1);
        init();
        XDSDK.guestLogin();
        Await.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(alertText(), alertText().contains("60分钟"));
        // The back key leaves the tip showing, so only its buttons decide the login.
        dialog().onBackPressed();
        assertTrue(dialog().isShowing());
        click(dialog().getWindow().getDecorView(), "进入游戏");
        expect("onLoginSucceed");

        // With account type 2 and the clock at 23:00, the next login tip mentions 22时 and its "确定"
        // cancels the login instead of entering the game.
        server.antiAddiction.users.get(serverUser().antiToken).accountType = 2;
        server.antiAddiction.setTime(23, 0);
        XDSDK.logout();
        expect("onLogoutSucceed");
        XDSDK.guestLogin();
        Await.until(() -> alertText().contains("22时"));
        click(dialog().getWindow().getDecorView(), "确定");
        expect("onLoginCanceled");
        assertFalse(XDSDK.isLoggedIn());

        // Back at 10:00 the same account is let in with a 90-minute tip.
        server.antiAddiction.setTime(10, 0);
        XDSDK.guestLogin();
        Await.until(() -> alertText().contains("90分钟"));
        click(dialog().getWindow().getDecorView(), "进入游戏");
        expect("onLoginSucceed");
        // An amount of 6000 is over the single-payment limit for this account, so the alert about
        // that limit appears.
        AntiAddictionKit.checkPayLimit(6000);
        Await.until(() -> alertText().contains("单次充值不得超过50元"));
    }

    @Test
    public void countdownShowsDuringPlayAndTheQuitTipSparesAnOpenRealNameForm() throws Exception {
        app.addProperty("anti_addiction", 1);
        init();
        XDSDK.guestLogin();
        click(dialog().getWindow().getDecorView(), "进入游戏");
        expect("onLoginSucceed");
        String antiToken = serverUser().antiToken;
        // Adds 3300 seconds, 300 short of 3600; with the 60-minute allowance shown at login, 5
        // minutes remain, and the onStop and onResume pair makes the SDK check again and show the
        // countdown.
        server.antiAddiction.addPlayed(antiToken, 3600 - 300);
        XDSDK.onStop(game);
        XDSDK.onResume(game);
        Await.until(() -> countdown() != null);
        assertTrue(countdown().getText().toString().contains("5分钟"));
        XDSDK.onStop(game);
        // onStop removes the countdown view from the game's content.
        ShadowLooper.idleMainLooper();
        assertNull(countdown());

        XDSDK.onResume(game);
        Await.until(() -> countdown() != null);
        XDSDK.openMobileVerifyView();
        Dialog auth = dialog();
        // Opening the phone form hides the countdown.
        assertNull(countdown());
        server.antiAddiction.addPlayed(antiToken, 300);
        // The last 300 seconds of play plus 300 seconds of looper time use up the allowance; the
        // quit tip then leaves the open form as the latest dialog and only turns its close icon
        // INVISIBLE.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(300));
        Await.until(() -> auth.findViewById(Res.id(game, "close_iv")).getVisibility() == View.INVISIBLE);
        assertTrue(auth.isShowing());
        assertEquals(auth, ShadowDialog.getLatestDialog());
    }

    /**
     * Finds the countdown by its tag inside the game's content view, and returns null when it is
     * not shown.
     */
    private TextView countdown() {
        return ((ViewGroup) game.findViewById(android.R.id.content)).findViewWithTag("xd_count_time_pop");
    }
}
