package storeone;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.cydavan.MainActivity;

import app.purchase.PurchaseData;
import app.purchase.PurchaseService;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Purchases through the Amazon Appstore (installer index 1). Every store answer is handed to
 * flushPurchases as success, cancel and fail sets.
 */
public final class StoreOnePurchaseService extends PurchaseService implements PurchasingListener {

    private static final String STATE = "state";
    private static final String RECEIPT_ID = "receiptId";

    public MainActivity client = null;

    /**
     * Does nothing until an activity is attached, because the listener is registered against that
     * activity's application context.
     */
    @Override
    public final void connect() {
        if (client != null) {
            PurchasingService.registerListener(client.getApplicationContext(), this);
        }
    }

    @Override
    public final void attachActivity(MainActivity activity) {
        client = activity;
        PurchasingService.registerListener(activity.getApplicationContext(), this);
    }

    @Override
    public final void disconnect() {
        client = null;
    }

    @Override
    public final String getOrderUuid(PurchaseData purchaseData) {
        return orderUuidForSku(purchaseData);
    }

    @Override
    public final void onPurchaseResponse(PurchaseResponse response) {
        if (response == null) {
            return;
        }

        final PurchaseResponse.RequestStatus requestStatus = response.getRequestStatus();
        // The enum's ordinal, not an Amazon error value, is what reaches the fail report and the
        // "code" and "reason" fields.
        int intRequestStatus = requestStatus.ordinal();
        Set<PurchaseData> successes = null;
        Set<PurchaseData> cancellations = null;
        Set<PurchaseData> failures = null;
        if (requestStatus == PurchaseResponse.RequestStatus.SUCCESSFUL) {
            successes = new HashSet<>();

            final Receipt receipt = response.getReceipt();
            // A successful status with no receipt still reports an empty success set.
            if (receipt != null) {
                // The receipt id is stored twice: "purchaseId" for the shared flow and RECEIPT_ID
                // for fulfillment in onPurchaseUpdated.
                PurchaseData purchaseData = new PurchaseData();
                purchaseData.put("purchaseId", receipt.getReceiptId());
                purchaseData.put(RECEIPT_ID, receipt.getReceiptId());
                purchaseData.put("sku", receipt.getSku());
                purchaseData.put(STATE, "success");
                purchaseData.put("userId", response.getUserData().getUserId());
                successes.add(purchaseData);

                reportReceipt(purchaseData);
            }
        } else {
            String reason;
            switch (requestStatus) {
                case FAILED:
                    params.errorCode = "CLIENT_AMAZON_FAIL_OR_CANCEL";
                    reason = "Purchase failed";
                    break;
                case INVALID_SKU:
                    params.errorCode = "CLIENT_AMAZON_ITEM_ERROR";
                    reason = "Invalid SKU";
                    break;
                case ALREADY_PURCHASED:
                    params.errorCode = "CLIENT_AMAZON_ITEM_ALREADY_OWNED";
                    reason = "Item already purchased";
                    break;
                case NOT_SUPPORTED:
                    params.errorCode = "CLIENT_AMAZON_API_VERSION_ERROR";
                    reason = "Unsupported transaction";
                    break;
                default:
                    params.errorCode = "CLIENT_AMAZON_UNKNOWN";
                    reason = "default";
            }

            // Any non-success status reports both a fail and a cancel entry.
            reportFailReason(intRequestStatus, reason);
            PurchaseData purchaseData = new PurchaseData();
            purchaseData.put("code", intRequestStatus);
            purchaseData.put("reason", "[" + intRequestStatus + "] " + reason);
            purchaseData.put(STATE, "fail");
            failures = new HashSet<>();
            failures.add(purchaseData);

            purchaseData = new PurchaseData();
            purchaseData.put(STATE, "cancel");
            cancellations = new HashSet<>();
            cancellations.add(purchaseData);
        }
        flushPurchases(successes, cancellations, failures);
    }

    @Override
    public final void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response) {
        Set<PurchaseData> successes = null;

        PurchaseData purchaseData;
        if (response.getRequestStatus() == PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL) {
            successes = new HashSet<>();
            for (final Receipt receipt : response.getReceipts()) {
                // Canceled receipts are skipped, so only active purchases are reported.
                if (receipt != null && !receipt.isCanceled()) {
                    purchaseData = new PurchaseData();
                    purchaseData.put("purchaseId", receipt.getReceiptId());
                    purchaseData.put(RECEIPT_ID, receipt.getReceiptId());
                    purchaseData.put("sku", receipt.getSku());
                    purchaseData.put(STATE, "success");
                    purchaseData.put("userId", response.getUserData().getUserId());
                    successes.add(purchaseData);
                }
            }
            if (response.hasMore()) {
                PurchasingService.getPurchaseUpdates(false);
            }
        }
        // On a failed status the success set stays null.
        flushPurchases(successes, null, null);
    }

    /**
     * Passing true asks for the purchase history from the start, not only the changes since the
     * last request. connect runs first so the listener is registered.
     */
    @Override
    public final void restore() {
        connect();
        PurchasingService.getPurchaseUpdates(true);
    }

    /**
     * Nothing to fetch before the payment: prepare goes straight to onError for this store.
     */
    @Override
    public final void onMessage(String productId) {
    }

    @Override
    public final void onError(String productId) {
        PurchasingService.purchase(productId);
    }

    /**
     * Only purchases built in this class carry RECEIPT_ID; without it nothing is fulfilled.
     */
    @Override
    public final void onPurchaseUpdated(PurchaseData purchaseData) {
        final String receiptId = (String) purchaseData.get(RECEIPT_ID);
        if (receiptId != null) {
            PurchasingService.notifyFulfillment(receiptId, FulfillmentResult.FULFILLED);
        }
    }

    @Override
    public final Map<String, String> getPurchaseExtras(PurchaseData purchaseData) {
        return null;
    }
}
