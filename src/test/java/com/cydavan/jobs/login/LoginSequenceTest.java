package com.cydavan.jobs.login;

import com.cydavan.host.AppHost;

import app.bridge.DoubledownBridge;
import app.status.AppStatus;
import app.status.ThemeLoader;
import gameserver.GameServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The login sequence's phases and retries: the app launch and the locate are each asked again once
 * after a failure, a duplicated-request answer is retried (once more in a row fails the
 * connection), and a sign-in from a page that is no login page of this sequence is dropped.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginSequenceTest {
    private static final String DUPLICATED = "{\"status\":\"fail\",\"message\":\"duplicated Create User Request\"}";

    @Test
    public void failedStepsAreRetriedOnceThenTheConnectionFails() throws Exception {
        GameServerStandIn server = new GameServerStandIn().start();
        try {
            server.answerNext("/applaunching", 400, "{}");
            AppHost host = new AppHost(server);
            host.launch();
            Page page = new Page(host);
            assertEquals(2, page.requests("/applaunching").size());

            // A failed locate is asked again once; a duplicated-request answer to that last try
            // gives it three more.
            server.answerNext("/u/locate", 400, "{\"status\":\"fail\"}");
            server.answerNext("/u/locate", 400, DUPLICATED);
            page.send("guestSignIn", "{}");
            page.expect(Page.LANDING_PAGE);
            assertEquals(3, page.requests("/u/locate").size());

            // The landing page carries no request number of this sequence.
            page.send("guestSignIn", "{}");
            page.expectNoPage(2000);
            assertEquals(3, page.requests("/u/locate").size());

            page.send("guestLogout", "{}");
            page.expect(Page.LOGIN_PAGE);
            server.answerNext("/u/locate", 400, DUPLICATED);
            server.answerNext("/u/locate", 400, DUPLICATED);
            page.send("guestSignIn", "{}");
            ThemeLoader overlay = (ThemeLoader) DoubledownBridge.getInstance().managers.get("OverlayManager");
            assertTrue(AppHost.pumpUntil(() -> overlay.state.getStatus() == AppStatus.Status.CONNECTION_FAIL, 30000));
            page.expectNoPage(500);
            assertEquals(5, page.requests("/u/locate").size());
        } finally {
            server.stop();
        }
    }
}
