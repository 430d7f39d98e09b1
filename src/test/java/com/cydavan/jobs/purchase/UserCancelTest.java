package com.cydavan.jobs.purchase;

import com.android.billingclient.api.BillingClient;
import com.cydavan.host.AppHost;

import gameserver.GameServerStandIn;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** The user cancels the store's payment: the prepared order is cancelled and the page gets "cancel" only. */
@RunWith(RobolectricTestRunner.class)
public class UserCancelTest {
    @Test
    public void userCancelCancelsThePreparedOrder() throws Exception {
        GameServerStandIn server = new GameServerStandIn().start();
        try {
            Shop shop = new Shop(server);
            BillingClient.queueTestUserCancel("gems_10");
            shop.buy("gems_10");
            assertEquals("cancel", shop.result(1).get("state").getAsString());
            assertTrue(AppHost.pumpUntil(() -> shop.requests(Shop.CANCEL).size() == 1, 10000));
            Map<String, String> cancel = shop.requests(Shop.CANCEL).get(0).form();
            assertEquals("7", cancel.get("uid"));
            assertNotEquals("default", cancel.get("orderUuid"));
            AppHost.pump(1000);
            assertEquals(0, shop.requests(Shop.FAIL).size());
            assertEquals(1, shop.results().size());
        } finally {
            server.stop();
        }
    }
}
