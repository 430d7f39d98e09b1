package app.purchase;

import com.cydavan.modules.FirebaseManager;
import com.cydavan.modules.appsflyer.AppsflyerEventManager;
import com.cydavan.modules.utils.RequestQueue;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import netutil.CommonUtils;

/**
 * Reply to /v4/purchase/mobile/success. The reply is attached to the purchase as responseResult;
 * the store purchase is consumed and tracked only when the server says so, and the page always
 * gets the purchase.
 */
public final class MobileSuccessCallback implements RequestQueue.ResponseListener {
    public final PurchaseService service;
    public final PurchaseData purchaseData;

    public MobileSuccessCallback(PurchaseService service, PurchaseData purchaseData) {
        this.service = service;
        this.purchaseData = purchaseData;
    }

    @Override
    public final void onResponse(int code, String body) {
        purchaseData.put("responseResult", body);
        if (isConsumable(code, body)) {
            service.onPurchaseUpdated(purchaseData);
            AppsflyerEventManager.getInstance().trackPurchaseNative(purchaseData);
            FirebaseManager.trackFirstPurchase(purchaseData);
            service.cancelAllPending = false;
        }
        service.notifyResult(purchaseData);
    }

    /**
     * False for a blank body, for 3xx, 401 or 500 and above, for a 400 whose status is
     * "empty_receipt" or cannot be read, and for data.order_status "Delayed"; true otherwise.
     */
    public static boolean isConsumable(int code, String body) {
        if (CommonUtils.isBlank(body)) return false;
        if (300 <= code && code < 400) return false;
        if (code == 401) return false;
        if (500 <= code) return false;
        if (code == 400) {
            try {
                JsonElement json = JsonParser.parseString(body);
                if ("empty_receipt".equals(json.getAsJsonObject().get("status").getAsString())) return false;
            } catch (Exception e) {
                return false;
            }
        }
        try {
            JsonElement data = JsonParser.parseString(body).getAsJsonObject().get("data");
            if ("Delayed".equals(data.getAsJsonObject().get("order_status").getAsString())) return false;
        } catch (Exception e) {
            e.toString();
        }
        return true;
    }
}
