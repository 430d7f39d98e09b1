package com.cydavan.jobs.purchase;

import app.purchase.PurchaseService;

import com.cydavan.host.AppHost;
import com.samsung.android.sdk.iap.lib.helper.IapHelper;
import com.samsung.android.sdk.iap.lib.vo.OwnedProductVo;

import gameserver.GameServerStandIn;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import storetwo.StoreTwoPurchaseService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** triggerNormalPurchase on a Galaxy Store install: the Samsung service pays, the order completes, the item is consumed. */
@RunWith(RobolectricTestRunner.class)
public class SamsungPurchaseTest {
    @Test
    public void aPaidPurchaseCompletesAndIsConsumed() throws Exception {
        RuntimeEnvironment.getApplication().getPackageManager().setInstallerPackageName("com.cydavan", "com.sec.android.app.samsungapps");
        GameServerStandIn server = new GameServerStandIn().start();
        try {
            Shop shop = new Shop(server);
            assertTrue(PurchaseService.ServiceHolder.instance instanceof StoreTwoPurchaseService);
            IapHelper.queueTestPurchase("coins_100");
            shop.buy("coins_100", "samsung");
            shop.completedOrder(1);

            List<OwnedProductVo> owned = new ArrayList<>();
            IapHelper.getInstance(shop.host.activity()).getOwnedList("all", (error, list) -> owned.addAll(list));
            AppHost.pump(500);
            assertEquals("consumed", 0, owned.size());
        } finally {
            server.stop();
        }
    }
}
