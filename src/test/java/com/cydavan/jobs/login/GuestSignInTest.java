package com.cydavan.jobs.login;

import com.cydavan.host.AppHost;
import com.cydavan.modules.login.api.LoginProperty;
import com.cydavan.modules.utils.SecurityUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import app.purchase.PurchaseService;
import gameserver.GameServerStandIn;
import gameserver.ReceivedRequest;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Guest sign-in from the login page, the page's session questions, and the guest's logout. */
@RunWith(RobolectricTestRunner.class)
public class GuestSignInTest {
    @Test
    public void guestSignsInAsksForItsSessionAndLogsOut() throws Exception {
        GameServerStandIn server = new GameServerStandIn().start();
        try {
            AppHost host = new AppHost(server);
            host.launch();
            Page page = new Page(host);

            page.send("guestSignIn", "{}");
            String landing = page.expect(Page.LANDING_PAGE);
            assertEquals(GameServerStandIn.GAME_DOMAIN, Page.param(landing, "apiUrl"));
            assertEquals("GUEST", Page.param(landing, "authAs"));
            assertEquals(GameServerStandIn.GAME_DOMAIN, PurchaseService.baseUrl);
            List<ReceivedRequest> locates = page.requests("/u/locate");
            assertEquals(1, locates.size());
            assertEquals(LoginProperty.PROVIDER_GUEST, locates.get(0).form().get("provider"));

            // The session values: the key of this launch, the way in and the device.
            page.send("getCapabilities", "{}");
            JsonObject caps = JsonParser.parseString(Page.event("capabilities")).getAsJsonObject();
            assertEquals(Page.param(landing, "a_l_skey"), caps.get("a_l_skey").getAsString());
            assertEquals("GUEST", caps.get("authAs").getAsString());
            assertEquals(locates.get(0).form().get("udid"), caps.get("UDID").getAsString());
            assertFalse(caps.get("pushDeviceToken").getAsString().isEmpty());

            // Both passwords are encoded, under the index the page gave.
            page.send("encodePassword", "{\"queueIndex\":3,\"toEncode1\":\"secret1\",\"toEncode2\":\"other2\"}");
            JsonObject encoded = JsonParser.parseString(Page.event("encodePassword")).getAsJsonObject();
            assertEquals(3, encoded.get("index").getAsInt());
            assertEquals(SecurityUtils.encryptMD5SaltedHash("secret1"), encoded.get("password1").getAsString());
            assertEquals(SecurityUtils.encryptMD5SaltedHash("other2"), encoded.get("password2").getAsString());

            // A logout relaunches to the login page, which shows the logout's message.
            int configs = page.requests("/mobile/config").size();
            page.send("guestLogout", "{\"message\":\"SESSION_CLOSED\"}");
            String login = page.expect(Page.LOGIN_PAGE);
            assertEquals("SESSION_CLOSED", Page.param(login, "authFailMessage"));
            assertEquals(configs + 1, page.requests("/mobile/config").size());
        } finally {
            server.stop();
        }
    }
}
