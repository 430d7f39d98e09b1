package com.cydavan.jobs.login;

import android.app.Activity;

import com.cydavan.host.AppHost;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.api.signin.GoogleSignIn;

import app.auth.google.GoogleLoginProvider;
import gameserver.GameServerStandIn;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Google sign-in through the sign-in screen, cancelled and then with the device's account; a later
 * launch signs in silently; the logout signs Google out.
 */
@RunWith(RobolectricTestRunner.class)
public class GoogleSignInTest {
    @Test
    public void googleSignsInSilentlyAgainAndLogsOut() throws Exception {
        GameServerStandIn server = new GameServerStandIn().start();
        try {
            AppHost host = new AppHost(server);
            Activity activity = host.launch();
            Page page = new Page(host);

            page.send("googleSignIn", "{}");
            page.finishStartedScreen();
            assertEquals("G-SIGN_IN_CANCELLED", Page.param(page.expect(Page.LOGIN_PAGE), "authFailMessage"));

            Page.addDeviceAccount("gina@gmail.example", GoogleAuthUtil.GOOGLE_ACCOUNT_TYPE, GoogleLoginProvider.SCOPES, "G-TOKEN-1");
            page.send("googleSignIn", "{}");
            page.finishStartedScreen();
            assertEquals("GOOGLE", Page.param(page.expect(Page.LANDING_PAGE), "authAs"));
            Map<String, String> locate = page.requests("/v2/u/locate").get(0).form();
            assertEquals("Google", locate.get("provider"));
            assertEquals("G-TOKEN-1", locate.get("access_token"));
            assertEquals("gina@gmail.example", locate.get("email"));

            // A later launch signs the same account in without the sign-in screen.
            page.send("reloadGame", "{}");
            assertEquals("GOOGLE", Page.param(page.expect(Page.LANDING_PAGE), "authAs"));
            assertNull(shadowOf(activity).peekNextStartedActivityForResult());
            assertEquals(2, page.requests("/v2/u/locate").size());

            page.send("googleLogout", "{}");
            page.expect(Page.LOGIN_PAGE);
            assertNull(GoogleSignIn.getLastSignedInAccount(activity));
        } finally {
            server.stop();
        }
    }
}
