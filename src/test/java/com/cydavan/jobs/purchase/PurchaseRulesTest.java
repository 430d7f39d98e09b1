package com.cydavan.jobs.purchase;

import app.purchase.MobileSuccessCallback;
import app.purchase.PurchaseData;

import com.cydavan.modules.purchase.google.GooglePurchaseServiceV3;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules a purchase's success rests on: which server replies consume it, and which order it belongs to. */
public class PurchaseRulesTest {
    @Test
    public void onlyAnAcceptedCompletedReplyConsumes() {
        // One case a branch; a completed 200 is the purchase job's own (NormalPurchaseTest).
        assertTrue(MobileSuccessCallback.isConsumable(400, "{\"status\":\"fail\",\"message\":\"ALREADY_DONE\"}"));
        assertFalse(MobileSuccessCallback.isConsumable(200, ""));
        assertFalse(MobileSuccessCallback.isConsumable(200, "{\"data\":{\"order_status\":\"Delayed\"}}"));
        assertFalse(MobileSuccessCallback.isConsumable(302, "{}"));
        assertFalse(MobileSuccessCallback.isConsumable(401, "{}"));
        assertFalse(MobileSuccessCallback.isConsumable(503, "{}"));
        assertFalse(MobileSuccessCallback.isConsumable(400, "{\"status\":\"empty_receipt\"}"));
        assertFalse(MobileSuccessCallback.isConsumable(400, "not json"));
    }

    @Test
    public void aPurchaseJoinsThePreparedOrderOnlyWhenItIsForIt() {
        GooglePurchaseServiceV3 play = new GooglePurchaseServiceV3();
        play.startPurchase("7", "udid", "google", "gems_10", "", "");
        JsonObject prepared = new JsonObject();
        prepared.addProperty("orderUuid", "order-1");
        prepared.addProperty("obfuscatedProfileId", "order-1");
        play.updateOrderUuid(prepared);

        assertEquals("order-1", play.getOrderUuid(purchase("gems_10", 1, "order-1")));
        assertEquals("order-1", play.getOrderUuid(purchase("gems_10", 1, null)));
        assertEquals("default", play.getOrderUuid(purchase("gems_10", 1, "order-0")));
        assertEquals("default", play.getOrderUuid(purchase("coins_100", 1, "order-1")));
        assertEquals("default", play.getOrderUuid(purchase("gems_10", 2, "order-1")));
    }

    private static PurchaseData purchase(String sku, int state, String profileId) {
        Map<String, Object> signedData = new HashMap<>();
        signedData.put("productId", sku);
        PurchaseData purchase = new PurchaseData();
        purchase.put("sku", sku);
        purchase.put("purchaseState", state);
        purchase.put("signedData", signedData);
        if (profileId != null) {
            purchase.put("obfuscatedProfileId", profileId);
        }
        return purchase;
    }
}
