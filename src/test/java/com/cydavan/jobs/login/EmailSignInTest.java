package com.cydavan.jobs.login;

import com.cydavan.host.AppHost;
import com.cydavan.modules.utils.SharedPreferenceUtils;

import gameserver.GameServerStandIn;
import gameserver.ReceivedRequest;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/**
 * Email sign-in: the password goes hashed and encrypted with the server's key, the server checks
 * it; the keep-token then signs a later launch in until the email logout.
 */
@RunWith(RobolectricTestRunner.class)
public class EmailSignInTest {
    private static final String KEEP_TOKEN = "emailLoginKeepToken";

    @Test
    public void emailSignsInKeepsItsTokenAndLogsOut() throws Exception {
        GameServerStandIn server = new GameServerStandIn().start();
        try {
            server.addEmailAccount("ann@mail.example", "secret1");
            AppHost host = new AppHost(server);
            host.launch();
            Page page = new Page(host);

            // The mistake: no password. Nothing is asked of the server.
            page.send("emailSignIn", "{\"email\":\"ann@mail.example\",\"password\":\"\"}");
            assertEquals("E-emptyDataCome", Page.param(page.expect(Page.LOGIN_PAGE), "authFailMessage"));
            assertEquals(0, page.requests("/v2/u/rsa/public/key").size());

            page.send("emailSignIn", "{\"email\":\"ann@mail.example\",\"password\":\"wrong1\"}");
            assertEquals("L-INVALID_EMAIL_OR_PASSWORD", Page.param(page.expect(Page.LOGIN_PAGE), "authFailMessage"));

            page.send("emailSignIn", "{\"email\":\"ann@mail.example\",\"password\":\"secret1\"}");
            assertEquals("EMAIL", Page.param(page.expect(Page.LANDING_PAGE), "authAs"));
            assertEquals(2, page.requests("/v2/u/rsa/public/key").size());
            Map<String, String> locate = page.requests("/v2/u/locate").get(1).form();
            assertEquals("ann@mail.example", locate.get("email"));
            assertNotNull(locate.get("kid"));
            String keepToken = SharedPreferenceUtils.getInstance().getLocalStorageItem(KEEP_TOKEN);
            assertNotNull(keepToken);

            // A later launch signs in with the keep-token alone.
            page.send("reloadGame", "{}");
            assertEquals("EMAIL", Page.param(page.expect(Page.LANDING_PAGE), "authAs"));
            ReceivedRequest again = page.requests("/v2/u/locate").get(2);
            assertEquals(keepToken, again.form().get("login_keep_token"));
            assertNull(again.form().get("password"));
            assertEquals(2, page.requests("/v2/u/rsa/public/key").size());

            page.send("emailLogout", "{}");
            page.expect(Page.LOGIN_PAGE);
            assertNull(SharedPreferenceUtils.getInstance().getLocalStorageItem(KEEP_TOKEN));
            assertEquals(3, page.requests("/v2/u/locate").size());
        } finally {
            server.stop();
        }
    }
}
