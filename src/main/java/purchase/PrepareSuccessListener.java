package purchase;

import com.cydavan.modules.utils.RequestQueue;
import com.cydavan.modules.utils.SystemUtils;
import com.google.gson.JsonParser;

import app.purchase.PurchaseData;
import app.purchase.PurchaseService;

import java.util.HashMap;

/**
 * Reply to /v4/purchase/mobile/prepare. A 200 carries {"data":{"orderUuid", …}}: the order uuid
 * is kept and the store purchase starts (Play first fetches the product, the other stores start
 * the payment at once). Any other code gives the page a "fail" result.
 */
public final class PrepareSuccessListener implements RequestQueue.ResponseListener {
    public final PurchaseService service;
    public final HashMap<String, Object> postData;

    public PrepareSuccessListener(PurchaseService service, HashMap<String, Object> postData) {
        this.service = service;
        this.postData = postData;
    }

    @Override
    public final void onResponse(int code, String body) {
        try {
            if (code != 200) {
                service.busy = false;
                PurchaseData purchaseData = new PurchaseData();
                purchaseData.put("state", "fail");
                service.notifyResult(purchaseData);
                return;
            }
            // A body without a "data" object or an orderUuid only clears busy.
            service.updateOrderUuid(JsonParser.parseString(body).getAsJsonObject().get("data").getAsJsonObject());
            String productId = (String) postData.get("productId");
            // 0: Google, 1: Amazon, 2: Samsung
            if (SystemUtils.getInstallerSource() - 1 == 0) {
                service.onMessage(productId);
            } else {
                service.onError(productId);
            }
        } catch (Exception e) {
            service.busy = false;
        }
    }
}
