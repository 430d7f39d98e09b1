package com.cydavan.modules.purchase.amazon;

import android.app.Activity;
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
import com.cydavan.R;
import com.cydavan.modules.purchase.PurchaseServiceV3;
import com.cydavan.modules.purchase.PurchaseTransaction;
import com.cydavan.modules.utils.StringUtils;
import com.cydavan.modules.utils.XmlBundleReader;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Bridges the Amazon in-app purchasing callbacks to the shared purchase flow. Every result is
 * reported through onUpdatedTransactions as success, cancel and fail sets.
 */
public class AmazonPurchaseServiceV3 extends PurchaseServiceV3 implements PurchasingListener {

    private static final String TAG = "AmazonPurchaseServiceV3";

    private final String STATE = "state";
    private final String RECEIPT_ID = "receiptId";

    Activity mActivity = null;

    /**
     * Does nothing until an activity has been associated, because the listener is registered
     * against that activity's application context. getUserData answers asynchronously in
     * onUserDataResponse.
     */
    @Override
    public void activate() {
        if (mActivity != null) {
            PurchasingService.registerListener(mActivity.getApplicationContext(), this);
            PurchasingService.getUserData();
        }
    }

    @Override
    protected void onActivityAssociated(Activity activity) {
        //Register activity
        mActivity = activity;
        PurchasingService.registerListener(activity.getApplicationContext(), this);
        PurchasingService.getUserData();
    }

    @Override
    protected void onActivityDisassociated(Activity activity) {
    }

    @Override
    public void onUserDataResponse(UserDataResponse response) {
        //Handle response
        final UserData userData = response.getUserData();
        if (mAssociatedActivity != null) {
            String currencyCode = null;

            try {
                // Maps the marketplace reported by Amazon to a currency code using the bundled
                // currencies XML. Any failure while reading it falls back to USD.
                Bundle currencyCodes = XmlBundleReader.getResourceXmlBundle(mAssociatedActivity.getResources(), "currencies", R.xml.currencies);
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
    protected String getOrderUuidInner(PurchaseTransaction transaction) {
        String productId;
        if (!StringUtils.isBlank(productId = orderData.getProductId())) {
            String sku = transaction.containsKey("sku") ? String.valueOf(transaction.get("sku")) : null;
            if (StringUtils.isBlank(sku)) {
                return "default";
            }
            else if (StringUtils.equals(productId, sku)) {
                return orderData.getOrderUuid();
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
        Set<PurchaseTransaction> successTransactions = null;
        Set<PurchaseTransaction> canceledTransactions = null;
        Set<PurchaseTransaction> failedTransactions = null;
        if (requestStatus == PurchaseResponse.RequestStatus.SUCCESSFUL) {
            successTransactions = new HashSet<>();

            final Receipt receipt = response.getReceipt();
            // A successful status with no receipt still reports an empty success set.
            if (receipt != null) {

                //Information needed for other parts of SDK
                //Information put into Google design for Purchase token
                PurchaseTransaction transaction = new PurchaseTransaction();
                // The receipt id is stored twice: "purchaseId" for the shared flow and RECEIPT_ID
                // for fulfillment in firePurchaseConsumption.
                transaction.put("purchaseId", receipt.getReceiptId());
                transaction.put(RECEIPT_ID, receipt.getReceiptId());
                transaction.put("sku", receipt.getSku());
                transaction.put(STATE, "success");
                transaction.put("userId", response.getUserData().getUserId());
                successTransactions.add(transaction);

                sendIAPReceiptToFireHose(transaction);
            }
        } else {
            String reason;
            switch (requestStatus) {
                case FAILED:
                    orderData.setErrorCode("CLIENT_AMAZON_FAIL_OR_CANCEL");
                    reason = "Purchase failed";
                    break;
                case INVALID_SKU:
                    orderData.setErrorCode("CLIENT_AMAZON_ITEM_ERROR");
                    reason = "Invalid SKU";
                    break;
                case ALREADY_PURCHASED:
                    orderData.setErrorCode("CLIENT_AMAZON_ITEM_ALREADY_OWNED");
                    reason = "Item already purchased";
                    break;
                case NOT_SUPPORTED:
                    orderData.setErrorCode("CLIENT_AMAZON_API_VERSION_ERROR");
                    reason = "Unsupported transaction";
                    break;
                default:
                    orderData.setErrorCode("CLIENT_AMAZON_UNKNOWN");
                    reason = "default";
            }

            // Any non-success status reports both a fail and a cancel transaction, so the shared
            // flow sees both sets filled.
            sendIAPFailReasonToFireHose(reason, intRequestStatus);
            PurchaseTransaction transaction = new PurchaseTransaction();
            transaction.put("code", intRequestStatus);
            transaction.put("reason","[" + intRequestStatus + "] "+reason);
            transaction.put(STATE, "fail");
            failedTransactions = new HashSet<>();
            failedTransactions.add(transaction);

            transaction = new PurchaseTransaction();
            transaction.put(STATE, "cancel");
            canceledTransactions = new HashSet<>();
            canceledTransactions.add(transaction);
        }
        super.onUpdatedTransactions(successTransactions, canceledTransactions, failedTransactions);
    }

    @Override
    public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response) {
        Set<PurchaseTransaction> successTransactions = null;

        //Store information from Amazon Servers
        PurchaseTransaction transaction;
        if (response.getRequestStatus() == PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL) {
            successTransactions = new HashSet<>();
            for (final Receipt receipt : response.getReceipts()) {
                if (receipt != null) {
                    // Canceled receipts are skipped, so only active purchases are reported.
                    if (!receipt.isCanceled()) {
                        transaction = new PurchaseTransaction();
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
        super.onUpdatedTransactions(successTransactions, null, null);
    }

    @Override
    public void startPendingOrderInner() {
        activate();
        // Passing true asks for the purchase history from the start, not only changes since the
        // last request. activate runs first so the listener is registered.
        PurchasingService.getPurchaseUpdates(true);
    }

    @Override
    protected void readyPurchaseToStore(String productId) {
    }

    @Override
    protected void firePurchaseToStore(String productId) {
        PurchasingService.purchase(productId);
    }

    @Override
    protected void firePurchaseConsumption(PurchaseTransaction transaction) {
        // Only transactions built in this class carry RECEIPT_ID. Without it, no fulfillment is
        // reported to Amazon.
        final String receiptId = (String)transaction.get(RECEIPT_ID);
        if (receiptId != null) {
            PurchasingService.notifyFulfillment(receiptId, FulfillmentResult.FULFILLED);
        }
    }

    @Override
    public Map<String, Object> getExtraOrderData() {
        return null;
    }

    @Override
    protected Map<String, String> getExtraOrderData(PurchaseTransaction purchaseTransaction) {
        return null;
    }
}
