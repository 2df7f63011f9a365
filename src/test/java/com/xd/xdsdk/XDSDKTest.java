package com.xd.xdsdk;

import com.xd.sdklib.helper.XDUser;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class XDSDKTest extends GameTest {
    @Test
    public void initAppliesTheAppsConfiguration() throws Exception {
        app.addProperty("wx_appid", "");
        app.addProperty("need_bind_mobile", 1);
        app.addProperty("game_type", 0);
        init();
        assertTrue(XDPlatform.getInstance().isHideWX());
        assertEquals(1, XDCore.getNeedBindMobile());
        assertEquals(XDCore.XDGameType.XDGameTypeNormal, XDCore.mGametype);
        assertEquals("tap" + APP_ID, com.taptap.sdk.TapTapSdk.getClientId());
        assertEquals("4.3.10", XDSDK.getSDKVersion());
    }

    @Test
    public void guestLoginLogsTheSameGuestInAgain() throws Exception {
        init();
        guestLogin();
        assertTrue(XDSDK.isLoggedIn());
        String guest = XDUser.getUser().getID();
        assertEquals(guest, XDSDK.getAccessToken());
        assertTrue(XDUser.getUser().isGuester());

        XDSDK.logout();
        expect("onLogoutSucceed");
        assertFalse(XDSDK.isLoggedIn());
        guestLogin();
        assertEquals(guest, XDUser.getUser().getID());
    }
}
