package com.cydavan.jobs.logs;

import app.purchase.PurchaseService;

import com.android.billingclient.api.BillingClient;
import com.appsflyer.AppsFlyerLib;
import com.cydavan.host.AppHost;

import gameserver.GameServerStandIn;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A purchase the server marks as the account's first reaches AppsFlyer's first-purchase event; a later one doesn't. */
@RunWith(RobolectricTestRunner.class)
public class FirstPurchaseTrackingTest {
    @Test
    public void onlyTheFirstPurchaseIsTrackedAsFirst() throws Exception {
        GameServerStandIn server = new GameServerStandIn().start();
        try {
            LogPage page = new LogPage(server);
            page.send("guestSignIn", "{}");
            assertTrue("guest signed in", AppHost.pumpUntil(() -> !PurchaseService.baseUrl.isEmpty(), 20000));
            String udid = server.requests().stream().filter(r -> r.path.equals("/u/locate")).findFirst().get().form().get("udid");
            for (int n = 1; n <= 2; n++) {
                BillingClient.queueTestPurchase("coins_200");
                page.send("triggerNormalPurchase", "{\"uid\":\"7\",\"udid\":\"" + udid
                        + "\",\"processor\":\"google\",\"pid\":\"coins_200\",\"couponId\":\"\",\"offerKey\":\"\"}");
                assertEquals("success", LogPage.event("purchaseResult", n).get("state").getAsString());
                assertEquals(1, Collections.frequency(AppsFlyerLib.getInstance().eventNames, "firsttimepurchase"));
            }
        } finally {
            server.stop();
        }
    }
}
