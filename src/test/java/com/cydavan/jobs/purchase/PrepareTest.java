package com.cydavan.jobs.purchase;

import com.cydavan.host.AppHost;

import gameserver.GameServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The prepare step: a refused prepare ends the purchase; a purchase while another is busy prepares nothing. */
@RunWith(RobolectricTestRunner.class)
public class PrepareTest {
    @Test
    public void refusedPrepareFailsAndABusyPurchaseIsNotPrepared() throws Exception {
        GameServerStandIn server = new GameServerStandIn().start();
        try {
            Shop shop = new Shop(server);
            server.answerNext(Shop.PREPARE, 401, "{\"status\":\"fail\",\"message\":\"NOT_SIGNED_IN\"}");
            shop.buy("coins_100");
            assertEquals("fail", shop.result(1).get("state").getAsString());

            shop.buy("coins_200");
            shop.buy("coins_300");
            assertEquals("fail", shop.result(2).get("state").getAsString());
            assertTrue(AppHost.pumpUntil(() -> shop.requests(Shop.FAIL).size() == 1, 10000));
            AppHost.pump(1000);
            assertEquals(2, shop.requests(Shop.PREPARE).size());
            assertEquals("coins_200", shop.requests(Shop.PREPARE).get(1).form().get("productId"));
            assertEquals(2, shop.results().size());
        } finally {
            server.stop();
        }
    }
}
