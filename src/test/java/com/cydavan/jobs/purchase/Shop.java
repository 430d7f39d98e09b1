package com.cydavan.jobs.purchase;

import app.purchase.PurchaseService;

import com.cydavan.host.AppHost;
import com.cydavan.host.RecordingWebViewShadow;
import com.cydavan.modules.purchase.google.GooglePurchaseServiceV3;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import gameserver.GameServerStandIn;
import gameserver.ReceivedRequest;

import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The page's side of buying: the app launched, a guest signed in, and the purchase messages. */
final class Shop {
    static final String PREPARE = "/v4/purchase/mobile/prepare";
    static final String SUCCESS = "/v4/purchase/mobile/success";
    static final String FAIL = "/v4/purchase/fail";
    static final String CANCEL = "/v4/purchase/cancel";
    static final String CANCEL_ALL = "/v4/purchase/cancelAll";

    final AppHost host;
    final String udid;

    /** Launches the app against server and signs a guest in, which hands the purchase host out. */
    Shop(GameServerStandIn server) {
        host = new AppHost(server);
        host.launch();
        send("guestSignIn", "{}");
        assertTrue("guest signed in", AppHost.pumpUntil(() -> !PurchaseService.baseUrl.isEmpty(), 20000));
        udid = requests("/u/locate").get(0).form().get("udid");
    }

    /** The Play purchase service the start picked (the default installer). */
    static GooglePurchaseServiceV3 play() {
        return (GooglePurchaseServiceV3) PurchaseService.ServiceHolder.instance;
    }

    void send(String action, String params) {
        host.alert("{\"command\":\"op\",\"action\":\"" + action + "\",\"params\":" + params + "}");
    }

    void buy(String productId) {
        buy(productId, "google");
    }

    void buy(String productId, String processor) {
        send("triggerNormalPurchase", "{\"uid\":\"7\",\"udid\":\"" + udid + "\",\"processor\":\"" + processor + "\",\"pid\":\""
                + productId + "\",\"couponId\":\"\",\"offerKey\":\"\"}");
    }

    void restore() {
        send("triggerPendingPurchase", "{\"uid\":\"7\",\"udid\":\"" + udid + "\",\"processor\":\"google\"}");
    }

    /** The requests to path (e.g. FAIL) the server got so far. */
    List<ReceivedRequest> requests(String path) {
        return host.server.requests().stream().filter(r -> r.path.equals(path)).collect(Collectors.toList());
    }

    List<String> results() {
        synchronized (RecordingWebViewShadow.scripts) {
            return RecordingWebViewShadow.scripts.stream().filter(s -> s.contains("(\"purchaseResult\", "))
                    .collect(Collectors.toList());
        }
    }

    /** Waits for the n-th "purchaseResult" event sent to the page, and returns its data. */
    JsonObject result(int n) {
        assertTrue("purchaseResult #" + n, AppHost.pumpUntil(() -> results().size() >= n, 20000));
        String script = results().get(n - 1);
        return JsonParser.parseString(script.substring(script.indexOf('{'), script.lastIndexOf('}') + 1))
                .getAsJsonObject();
    }

    /**
     * Waits for the n-th result, which must be a success whose order the server completed and whose
     * success post carried that order's uuid; returns the order.
     */
    JsonObject completedOrder(int n) {
        JsonObject paid = result(n);
        assertEquals("success", paid.get("state").getAsString());
        JsonObject order = reply(paid);
        assertEquals("Completed", order.get("order_status").getAsString());
        assertEquals(order.get("orderUuid").getAsString(), requests(SUCCESS).get(0).form().get("orderUuid"));
        return order;
    }

    /** The data of the server's reply the page got as a success result. */
    static JsonObject reply(JsonObject result) {
        return JsonParser.parseString(result.get("result").getAsString()).getAsJsonObject().getAsJsonObject("data");
    }
}
