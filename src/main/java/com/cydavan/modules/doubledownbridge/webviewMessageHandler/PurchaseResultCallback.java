package com.cydavan.modules.doubledownbridge.webviewMessageHandler;

import com.cydavan.modules.datamodules.Callback;
import com.cydavan.modules.datamodules.ReadableMap;

import java.util.HashMap;

/**
 * Receives the purchase service's results (each a map with "state") and posts them to the page as
 * "purchaseResult": a success carries "result", a failure "reason" with the response code.
 */
public final class PurchaseResultCallback implements Callback {
    public final WebviewBridge router;

    public PurchaseResultCallback(WebviewBridge router) {
        this.router = router;
    }

    @Override
    public void invoke(Object... results) {
        if (results == null) return;

        HashMap<String, Object> result = new HashMap<>();
        try {
            for (Object data : results) {
                if (data == null) continue;
                ReadableMap purchaseResult = (ReadableMap) data;
                if (purchaseResult.hasKey("state")) {
                    String state = purchaseResult.getString("state");
                    result.put("state", state);
                    switch (state) {
                        case "success":
                            result.put("result", purchaseResult.getString("responseResult"));
                            break;
                        case "fail":
                            result.put("reason", purchaseResult.getString("reason") + "responseCode : " + purchaseResult.getString("code"));
                            break;
                        case "cancel":
                            break;
                    }
                }
            }
        } catch (Exception e) {
            e.toString();
        }
        this.router.sender.sendEventWithMap(result, "purchaseResult");
    }
}
