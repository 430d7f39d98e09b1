package com.cydavan.jobs.purchase;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryPurchasesParams;
import com.cydavan.host.AppHost;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import gameserver.GameServerStandIn;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** triggerNormalPurchase: an unpaid purchase ends failed; one a test set up is posted, consumed and reported. */
@RunWith(RobolectricTestRunner.class)
public class NormalPurchaseTest {
    @Test
    public void unpaidFailsThenAPaidPurchaseIsPostedConsumedAndReported() throws Exception {
        GameServerStandIn server = new GameServerStandIn().start();
        try {
            Shop shop = new Shop(server);
            shop.buy("coins_100");
            JsonObject failed = shop.result(1);
            assertEquals("fail", failed.get("state").getAsString());
            Map<String, String> prepare = shop.requests(Shop.PREPARE).get(0).form();
            assertEquals(shop.udid, prepare.get("udid"));
            assertEquals("coins_100", prepare.get("productId"));
            assertTrue(AppHost.pumpUntil(() -> shop.requests(Shop.FAIL).size() == 1, 10000));
            assertNotEquals("default", shop.requests(Shop.FAIL).get(0).form().get("orderUuid"));

            BillingClient.queueTestPurchase("coins_200");
            shop.buy("coins_200");
            JsonObject paid = shop.result(2);
            assertEquals("success", paid.get("state").getAsString());
            JsonObject order = Shop.reply(paid);
            assertEquals("Completed", order.get("order_status").getAsString());
            Map<String, String> success = shop.requests(Shop.SUCCESS).get(0).form();
            assertEquals(order.get("orderUuid").getAsString(), success.get("orderUuid"));
            JsonObject receipt = JsonParser.parseString(success.get("receipt")).getAsJsonObject();
            assertEquals("coins_200", receipt.get("sku").getAsString());

            List<Purchase> owned = new ArrayList<>();
            Shop.play().billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder()
                    .setProductType(BillingClient.ProductType.INAPP).build(), (r, list) -> owned.addAll(list));
            AppHost.pump(500);
            assertEquals("consumed", 0, owned.size());
            assertTrue(FirebaseAnalytics.getInstance(shop.host.activity()).eventNames.contains("FirstPurchase"));
        } finally {
            server.stop();
        }
    }
}
