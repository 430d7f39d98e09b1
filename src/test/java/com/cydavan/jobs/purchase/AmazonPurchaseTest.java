package com.cydavan.jobs.purchase;

import app.purchase.PurchaseService;

import com.amazon.device.iap.PurchasingService;

import gameserver.GameServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import storeone.StoreOnePurchaseService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** triggerNormalPurchase on an Amazon Appstore install: the Amazon service buys, the order completes, the receipt is fulfilled. */
@RunWith(RobolectricTestRunner.class)
public class AmazonPurchaseTest {
    @Test
    public void aPaidPurchaseCompletesAndNothingIsLeftToRestore() throws Exception {
        RuntimeEnvironment.getApplication().getPackageManager().setInstallerPackageName("com.cydavan", "com.amazon.venezia");
        GameServerStandIn server = new GameServerStandIn().start();
        try {
            Shop shop = new Shop(server);
            assertTrue(PurchaseService.ServiceHolder.instance instanceof StoreOnePurchaseService);
            PurchasingService.queueTestPurchase("coins_100");
            shop.buy("coins_100", "amazon");
            shop.completedOrder(1);

            // The receipt was fulfilled, so a restore finds nothing to post again.
            shop.restore();
            assertFalse(shop.result(2).has("state"));
            assertEquals(1, shop.requests(Shop.SUCCESS).size());
        } finally {
            server.stop();
        }
    }
}
