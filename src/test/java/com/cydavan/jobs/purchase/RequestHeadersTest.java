package com.cydavan.jobs.purchase;

import com.cydavan.host.AppHost;

import gameserver.GameServerStandIn;
import gameserver.ReceivedRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** sendRequestHeaderToNative: the page's headers go on the purchase requests, replacing the earlier ones. */
@RunWith(RobolectricTestRunner.class)
public class RequestHeadersTest {
    @Test
    public void pageHeadersGoOnPurchaseRequests() throws Exception {
        GameServerStandIn server = new GameServerStandIn().start();
        try {
            Shop shop = new Shop(server);
            shop.send("sendRequestHeaderToNative",
                    "{\"X-Requested-With\":\"XMLHttpRequest\",\"Accept\":\"application/json\",\"Authorization\":\"Bearer t1\"}");
            shop.buy("coins_100");
            shop.result(1);
            assertTrue(AppHost.pumpUntil(() -> shop.requests(Shop.FAIL).size() == 1, 10000));
            for (ReceivedRequest r : new ReceivedRequest[]{shop.requests(Shop.PREPARE).get(0), shop.requests(Shop.FAIL).get(0)}) {
                assertEquals("XMLHttpRequest", r.header("X-Requested-With"));
                assertEquals("application/json", r.header("Accept"));
                assertEquals("Bearer t1", r.header("Authorization"));
            }

            // Headers sent again without Authorization: the earlier token is not kept.
            shop.send("sendRequestHeaderToNative", "{\"Accept\":\"text/plain\"}");
            shop.restore();
            assertTrue(AppHost.pumpUntil(() -> shop.requests(Shop.CANCEL_ALL).size() == 1, 10000));
            ReceivedRequest cancelAll = shop.requests(Shop.CANCEL_ALL).get(0);
            assertEquals("text/plain", cancelAll.header("Accept"));
            assertNotEquals("Bearer t1", cancelAll.header("Authorization"));
        } finally {
            server.stop();
        }
    }
}
