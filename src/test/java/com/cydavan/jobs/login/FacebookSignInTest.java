package com.cydavan.jobs.login;

import android.content.Intent;

import com.cydavan.host.AppHost;
import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import gameserver.GameServerStandIn;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Facebook sign-in through the Facebook login screen, cancelled and then with the device's
 * account; the token's permissions; the logout; and commenceLogin's sign-in from the start.
 */
@RunWith(RobolectricTestRunner.class)
public class FacebookSignInTest {
    @Test
    public void facebookSignsInAsksPermissionsAndLogsOut() throws Exception {
        GameServerStandIn server = new GameServerStandIn().start();
        try {
            AppHost host = new AppHost(server);
            host.launch();
            Page page = new Page(host);

            // No Facebook account on the device: the screen is cancelled, the page stays.
            page.send("fbSignIn", "{}");
            page.finishStartedScreen();
            page.expectNoPage(2000);
            assertEquals(0, page.requests("/u/locate").size());

            Page.addDeviceAccount("fb-1001", FacebookActivity.ACCOUNT_TYPE, FacebookActivity.ACCOUNT_TYPE, "FB-TOKEN-1");
            page.send("fbSignIn", "{}");
            Intent screen = page.finishStartedScreen();
            assertTrue(screen.getStringArrayListExtra(FacebookActivity.EXTRA_PERMISSIONS).contains("email"));
            assertEquals("FACEBOOK", Page.param(page.expect(Page.LANDING_PAGE), "authAs"));
            Map<String, String> locate = page.requests("/u/locate").get(0).form();
            assertEquals("Facebook", locate.get("provider"));
            assertEquals("FB-TOKEN-1", locate.get("fbAccessToken"));
            assertEquals("fb-1001", locate.get("fbId"));

            page.send("getPermissionList", "{}");
            JsonObject permissions = JsonParser.parseString(Page.event("currentPermissions")).getAsJsonObject();
            assertEquals("FB-TOKEN-1", permissions.get("fbAccessToken").getAsString());
            assertTrue(permissions.get("permissions").toString().contains("user_friends"));

            // Asking for permissions opens the Facebook login screen again.
            page.send("requestPermission", "{}");
            assertEquals(FacebookActivity.class.getName(), page.finishStartedScreen().getComponent().getClassName());

            page.send("appLoggedOut", "{}");
            page.expect(Page.LOGIN_PAGE);
            assertNull(AccessToken.getCurrentAccessToken());

            // commenceLogin runs the whole sequence, from the app launch, as Facebook.
            int launches = page.requests("/applaunching").size();
            page.send("commenceLogin", "{}");
            page.finishStartedScreen();
            assertEquals("FACEBOOK", Page.param(page.expect(Page.LANDING_PAGE), "authAs"));
            assertEquals(launches + 1, page.requests("/applaunching").size());
            assertEquals(2, page.requests("/u/locate").size());
        } finally {
            server.stop();
        }
    }
}
