package purchase;

import com.cydavan.modules.utils.RequestQueue;

import app.purchase.PurchaseData;
import app.purchase.PurchaseService;

/**
 * The prepare request got no reply: the purchase ends and the page gets an empty result.
 */
public final class PrepareErrorListener implements RequestQueue.ResponseListener {
    public final PurchaseService service;

    public PrepareErrorListener(PurchaseService service) {
        this.service = service;
    }

    @Override
    public final void onResponse(int code, String body) {
        service.busy = false;
        service.notifyResult(new PurchaseData());
    }
}
