package app.purchase;

import com.cydavan.modules.utils.RequestQueue;

/**
 * Passes the purchase on to the page whatever the server answered: both slots of the fail
 * request, and the error slots of the cancel and success requests.
 */
public final class PurchaseFailCallback implements RequestQueue.ResponseListener {
    public final PurchaseService service;
    public final PurchaseData purchaseData;

    public PurchaseFailCallback(PurchaseService service, PurchaseData purchaseData) {
        this.service = service;
        this.purchaseData = purchaseData;
    }

    @Override
    public final void onResponse(int code, String body) {
        service.notifyResult(purchaseData);
    }
}
