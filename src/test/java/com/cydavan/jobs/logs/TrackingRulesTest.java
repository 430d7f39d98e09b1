package com.cydavan.jobs.logs;

import app.purchase.PurchaseData;

import com.appsflyer.AppsFlyerLib;
import com.cydavan.modules.AppLogger;
import com.cydavan.modules.appsflyer.AppsflyerEventManager;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The rules purchase tracking and meta flows rest on. */
@RunWith(RobolectricTestRunner.class)
public class TrackingRulesTest {
    @Test
    public void onlyACompletedOrderIsAPurchaseAndOnlyAMarkedOneIsFirst() {
        AppsFlyerLib appsFlyer = AppsFlyerLib.getInstance();
        int before = appsFlyer.eventNames.size();
        track("{\"orderUuid\":\"o-1\",\"order_status\":\"Completed\",\"firstTimePurchase\":false,\"cost\":4.99,"
                + "\"processorReceipt\":{\"orderId\":\"GPA.1\"}}");
        track("{\"orderUuid\":\"o-2\",\"order_status\":\"Delayed\",\"firstTimePurchase\":true,\"cost\":1.99}");
        assertEquals(Arrays.asList("af_purchase", "firsttimepurchase"), appsFlyer.eventNames.subList(before, before + 2));
        Map<String, Object> purchase = appsFlyer.eventValues.get(before);
        assertEquals(4.99, purchase.get("af_revenue"));
        assertEquals("USD", purchase.get("af_currency"));
        assertEquals("GPA.1", purchase.get("af_order_id"));
        assertEquals("o-1", purchase.get("orderUuid"));
    }

    @Test
    public void metaFlowsKeepTheTenNewestFirst() {
        for (int i = 1; i <= 11; i++) {
            AppLogger.getInstance().sendMetaFlow("flow " + i);
        }
        Map<String, String> keys = FirebaseCrashlytics.getInstance().customKeys;
        assertEquals("flow 11", keys.get("meta_flow_0"));
        assertEquals("flow 2", keys.get("meta_flow_9"));
        assertFalse(keys.containsKey("meta_flow_10"));
    }

    private static void track(String data) {
        PurchaseData purchase = new PurchaseData();
        purchase.put("responseResult", "{\"status\":\"success\",\"data\":" + data + "}");
        AppsflyerEventManager.getInstance().trackPurchaseNative(purchase);
    }
}
