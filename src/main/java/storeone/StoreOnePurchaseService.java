package storeone;

import android.os.Bundle;
import android.util.Log;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;
import com.cydavan.MainActivity;
import com.cydavan.R;
import com.cydavan.modules.utils.XmlBundleReader;

import app.purchase.PurchaseData;
import app.purchase.PurchaseService;
import netutil.CommonUtils;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Bridges the Amazon in-app purchasing callbacks to the shared purchase flow. Every result is
 * reported through flushPurchases as success, cancel and fail sets.
 */
public class StoreOnePurchaseService extends PurchaseService implements PurchasingListener {

    private static final String TAG = "AmazonPurchaseServiceV3";

    private final String STATE = "state";
    private final String RECEIPT_ID = "receiptId";

    public MainActivity client = null;

    /**
     * Does nothing until an activity has been associated, because the listener is registered
     * against that activity's application context. getUserData answers asynchronously in
     * onUserDataResponse.
     */
    @Override
    public void connect() {
        if (client != null) {
            PurchasingService.registerListener(client.getApplicationContext(), this);
            PurchasingService.getUserData();
        }
    }

    @Override
    public void attachActivity(MainActivity activity) {
        //Register activity
        client = activity;
        PurchasingService.registerListener(activity.getApplicationContext(), this);
        PurchasingService.getUserData();
    }

    @Override
    public void disconnect() {
    }

    @Override
    public void onUserDataResponse(UserDataResponse response) {
        //Handle response
        final UserData userData = response.getUserData();
        if (activity != null) {
            String currencyCode = null;

            try {
                // Maps the marketplace reported by Amazon to a currency code using the bundled
                // currencies XML. Any failure while reading it falls back to USD.
                Bundle currencyCodes = XmlBundleReader.getResourceXmlBundle(activity.getResources(), "currencies", R.xml.currencies);
                currencyCode = currencyCodes.getString(userData.getMarketplace());
            } catch (Exception e) {
                Log.d(TAG, "Unable to determine currency code. Setting to USD.");
                currencyCode = "USD";
            }

            // A marketplace missing from the XML leaves the code null, and this only logs it.
            if (currencyCode == null) {
                Log.d(TAG, "Unable to find currency code for country code " + userData.getMarketplace() + ". Setting to USD.");
            }

            return;
        }
    }

    @Override
    public void onProductDataResponse(ProductDataResponse response) {
        if (response.getRequestStatus() == ProductDataResponse.RequestStatus.SUCCESSFUL) {
            response.getProductData();
        }
        else {
            Log.d(TAG,"Product retrieval ended abnormally.");
        }
    }

    /**
     * Returns the current order's uuid only when the transaction's sku equals the order's product
     * id. A blank product id, a missing or blank sku, or a different sku all yield "default".
     */
    @Override
    public String getOrderUuid(PurchaseData transaction) {
        String productId;
        if (!CommonUtils.isBlank(productId = params.productId)) {
            String sku = transaction.containsKey("sku") ? String.valueOf(transaction.get("sku")) : null;
            if (CommonUtils.isBlank(sku)) {
                return "default";
            }
            else if (CommonUtils.equalsSafe(productId, sku)) {
                return params.orderUuid;
            }
        }
        return "default";
    }

    @Override
    public void onPurchaseResponse(PurchaseResponse response) {
        if ( response == null ) {
            return;
        }

        final PurchaseResponse.RequestStatus requestStatus = response.getRequestStatus();
        // This is the enum's ordinal position, not an Amazon error value. It is what reaches the
        // fail-reason event and the "code" and "reason" fields.
        int intRequestStatus = requestStatus.ordinal();
        Set<PurchaseData> successTransactions = null;
        Set<PurchaseData> canceledTransactions = null;
        Set<PurchaseData> failedTransactions = null;
        if (requestStatus == PurchaseResponse.RequestStatus.SUCCESSFUL) {
            successTransactions = new HashSet<>();

            final Receipt receipt = response.getReceipt();
            // A successful status with no receipt still reports an empty success set.
            if (receipt != null) {

                //Information needed for other parts of SDK
                //Information put into Google design for Purchase token
                PurchaseData transaction = new PurchaseData();
                // The receipt id is stored twice: "purchaseId" for the shared flow and RECEIPT_ID
                // for fulfillment in onPurchaseUpdated.
                transaction.put("purchaseId", receipt.getReceiptId());
                transaction.put(RECEIPT_ID, receipt.getReceiptId());
                transaction.put("sku", receipt.getSku());
                transaction.put(STATE, "success");
                transaction.put("userId", response.getUserData().getUserId());
                successTransactions.add(transaction);

                reportReceipt(transaction);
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

            // Any non-success status reports both a fail and a cancel transaction, so the shared
            // flow sees both sets filled.
            reportFailReason(intRequestStatus, reason);
            PurchaseData transaction = new PurchaseData();
            transaction.put("code", intRequestStatus);
            transaction.put("reason","[" + intRequestStatus + "] "+reason);
            transaction.put(STATE, "fail");
            failedTransactions = new HashSet<>();
            failedTransactions.add(transaction);

            transaction = new PurchaseData();
            transaction.put(STATE, "cancel");
            canceledTransactions = new HashSet<>();
            canceledTransactions.add(transaction);
        }
        flushPurchases(successTransactions, canceledTransactions, failedTransactions);
    }

    @Override
    public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response) {
        Set<PurchaseData> successTransactions = null;

        //Store information from Amazon Servers
        PurchaseData transaction;
        if (response.getRequestStatus() == PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL) {
            successTransactions = new HashSet<>();
            for (final Receipt receipt : response.getReceipts()) {
                if (receipt != null) {
                    // Canceled receipts are skipped, so only active purchases are reported.
                    if (!receipt.isCanceled()) {
                        transaction = new PurchaseData();
                        transaction.put("purchaseId", receipt.getReceiptId());
                        transaction.put(RECEIPT_ID, receipt.getReceiptId());
                        transaction.put("sku", receipt.getSku());
                        transaction.put(STATE, "success");
                        transaction.put("userId", response.getUserData().getUserId());
                        successTransactions.add(transaction);
                    }
                }
            }
            //Continue check for Purchase Updates
            if (response.hasMore()) {
                PurchasingService.getPurchaseUpdates(false);
            }
        }
        // On a failed status the success set stays null.
        flushPurchases(successTransactions, null, null);
    }

    @Override
    public void restore() {
        connect();
        // Passing true asks for the purchase history from the start, not only changes since the
        // last request. connect runs first so the listener is registered.
        PurchasingService.getPurchaseUpdates(true);
    }

    @Override
    public void onMessage(String productId) {
    }

    @Override
    public void onError(String productId) {
        PurchasingService.purchase(productId);
    }

    @Override
    public void onPurchaseUpdated(PurchaseData transaction) {
        // Only transactions built in this class carry RECEIPT_ID. Without it, no fulfillment is
        // reported to Amazon.
        final String receiptId = (String)transaction.get(RECEIPT_ID);
        if (receiptId != null) {
            PurchasingService.notifyFulfillment(receiptId, FulfillmentResult.FULFILLED);
        }
    }

    public Map<String, Object> getExtraOrderData() {
        return null;
    }

    @Override
    public Map<String, String> getPurchaseExtras(PurchaseData purchaseTransaction) {
        return null;
    }
}
