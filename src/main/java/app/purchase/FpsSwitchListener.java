package app.purchase;

import com.cydavan.modules.utils.RequestQueue;

/**
 * Success slot of the cancel request: a cancel the server accepted needs no cancelAll, and the
 * page gets the cancelled purchase.
 */
public final class FpsSwitchListener implements RequestQueue.ResponseListener {
    public final PurchaseService service;
    public final PurchaseData purchaseData;

    public FpsSwitchListener(PurchaseService service, PurchaseData purchaseData) {
        this.service = service;
        this.purchaseData = purchaseData;
    }

    @Override
    public final void onResponse(int code, String body) {
        service.cancelAllPending = false;
        service.notifyResult(purchaseData);
    }
}
