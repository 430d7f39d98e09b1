package com.cydavan.jobs.login;

import com.cydavan.host.AppHost;
import com.cydavan.modules.utils.SharedPreferenceUtils;

import gameserver.GameServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/** The RSA key fetch's retries and failures, and a keep-token the server no longer knows. */
@RunWith(RobolectricTestRunner.class)
public class EmailErrorPathsTest {
    private static final String KEY = "/v2/u/rsa/public/key";
    private static final String SIGN_IN = "{\"email\":\"ann@mail.example\",\"password\":\"secret1\"}";
    private static final String FAIL = "{\"status\":\"fail\"}";

    @Test
    public void keyFetchRetriesThreeTimesAndExpiredTokenReturnsToLogin() throws Exception {
        GameServerStandIn server = new GameServerStandIn().start();
        try {
            server.addEmailAccount("ann@mail.example", "secret1");
            AppHost host = new AppHost(server);
            host.launch();
            Page page = new Page(host);

            // A refused key is asked for again, three times at most.
            for (int i = 0; i < 4; i++) {
                server.answerNext(KEY, 200, FAIL);
            }
            page.send("emailSignIn", SIGN_IN);
            assertEquals("E-internalError02", Page.param(page.expect(Page.LOGIN_PAGE), "authFailMessage"));
            assertEquals(4, page.requests(KEY).size());

            // A key answer with an error code is not retried.
            server.answerNext(KEY, 400, FAIL);
            page.send("emailSignIn", SIGN_IN);
            assertEquals("E-invalidCode", Page.param(page.expect(Page.LOGIN_PAGE), "authFailMessage"));
            assertEquals(5, page.requests(KEY).size());

            for (int i = 0; i < 3; i++) {
                server.answerNext(KEY, 200, FAIL);
            }
            page.send("emailSignIn", SIGN_IN);
            page.expect(Page.LANDING_PAGE);
            assertEquals(9, page.requests(KEY).size());
            assertNotNull(SharedPreferenceUtils.getInstance().getLocalStorageItem("emailLoginKeepToken"));

            // The server no longer knows the keep-token: the app forgets it and shows the login page.
            server.answerNext("/v2/u/locate", 200, "{\"status\":\"success\",\"message\":\"TOKEN_EXPIRED\"}");
            page.send("reloadGame", "{}");
            page.expect(Page.LOGIN_PAGE);
            assertNull(SharedPreferenceUtils.getInstance().getLocalStorageItem("emailLoginKeepToken"));
        } finally {
            server.stop();
        }
    }
}
