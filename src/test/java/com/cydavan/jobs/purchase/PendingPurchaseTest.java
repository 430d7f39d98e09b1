package com.cydavan.jobs.purchase;

import com.android.billingclient.api.BillingClient;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import gameserver.GameServerStandIn;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/**
 * triggerPendingPurchase: with nothing owned the page gets an empty result; a purchase the store
 * left pending (the server answers "Delayed", so it is not consumed) is re-sent once paid.
 */
@RunWith(RobolectricTestRunner.class)
public class PendingPurchaseTest {
    @Test
    public void ownedPurchasesAreResentAndNoneGivesAnEmptyResult() throws Exception {
        GameServerStandIn server = new GameServerStandIn().start();
        try {
            Shop shop = new Shop(server);
            shop.restore();
            assertEquals(0, shop.result(1).size());

            // The store takes the payment as pending: its answer carries purchaseState 2.
            BillingClient.queueTestPendingPurchase("gems_10");
            shop.buy("gems_10");
            assertEquals("Delayed", Shop.reply(shop.result(2)).get("order_status").getAsString());
            Map<String, String> pending = shop.requests(Shop.SUCCESS).get(0).form();
            assertEquals("default", pending.get("orderUuid"));
            String purchaseId = receipt(pending).get("purchaseId").getAsString();

            BillingClient.payTestPendingPurchases();
            shop.restore();
            JsonObject resent = shop.result(3);
            assertEquals("success", resent.get("state").getAsString());
            assertEquals("Completed", Shop.reply(resent).get("order_status").getAsString());
            assertEquals(purchaseId, receipt(shop.requests(Shop.SUCCESS).get(1).form()).get("purchaseId").getAsString());

            shop.restore();
            assertEquals("consumed once completed", 0, shop.result(4).size());
        } finally {
            server.stop();
        }
    }

    private static JsonObject receipt(Map<String, String> form) {
        return JsonParser.parseString(form.get("receipt")).getAsJsonObject();
    }
}
