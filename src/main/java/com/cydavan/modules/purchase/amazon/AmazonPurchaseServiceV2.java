/*
 * Adapts the Amazon in-app purchasing library to the shared PurchaseServiceV2 flow. Associating an
 * activity, or calling Activate once one is held, registers this object as the library's listener
 * and asks for user data. The library then answers asynchronously through the on...Response
 * callbacks. Purchases start in FirePurchaseToStore, and each purchase or purchase-history
 * response is turned into sets of PurchaseTransaction maps (success, fail, cancel) that are handed
 * to onUpdatedTransactions. Failed purchases also write a client error code into orderData, and
 * fulfilled receipts are reported back in FirePurchaseConsumption using the stored receiptId.
 */
package com.cydavan.modules.purchase.amazon;

import android.app.Activity;
import android.content.res.Resources;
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
import com.cydavan.modules.purchase.PurchaseServiceV2;
import com.cydavan.modules.purchase.PurchaseTransaction;
import com.cydavan.modules.utils.StringUtils;
import com.cydavan.modules.utils.XmlBundleReader;

import java.util.HashSet;
import java.util.Set;

public class AmazonPurchaseServiceV2 extends PurchaseServiceV2 implements PurchasingListener {
    private static final String TAG = "AmazonPurchaseServiceV2";

    /**
     * Holds the user data from the latest onUserDataResponse and stays null until the first
     * response arrives.
     */
    private UserData mUserData = null;
    /**
     * Package-private activity reference. It is set in onActivityAssociated and is not cleared
     * here, because onActivityDisassociated is empty.
     */
    Activity mActivity = null;

    @Override
    public void Activate() {
        // Registration needs a context, so without an associated activity Activate does nothing at
        // all.
        if (mActivity != null) {
            //Register the observer class
            PurchasingService.registerListener(mActivity.getApplicationContext(), this);
            // The user data does not come back as a return value; it arrives later in
            // onUserDataResponse.
            PurchasingService.getUserData();
        }
    }

    @Override
    protected void onActivityAssociated(Activity activity) {
        mActivity = activity;
        //Register the observer class
        PurchasingService.registerListener(activity.getApplicationContext(), this);
        // Like Activate, this only asks for user data; the answer lands in onUserDataResponse.
        PurchasingService.getUserData();
    }

    @Override
    protected void onActivityDisassociated(Activity activity) {

    }

    @Override
    public void onUserDataResponse(UserDataResponse userDataResponse) {
        mUserData = userDataResponse.getUserData();
        String currencyCode = null;

        // Look up the currency code for the user's marketplace in an xml resource
        if (mAssociatedActivity != null) {
            // Any exception while reading the currencies XML bundle or the marketplace falls back
            // to USD in the catch block.
            try {
                final Resources resources = mAssociatedActivity.getResources();
                final Bundle currencyNamesByCountryCodeBundle = XmlBundleReader.getResourceXmlBundle(resources, "currencies", R.xml.currencies);
                // The lookup is keyed by the user's marketplace string. A marketplace with no
                // entry gives null rather than an exception, and that is the case logged below.
                currencyCode = currencyNamesByCountryCodeBundle.getString(mUserData.getMarketplace());
            } catch (Exception ignored) {
                // Fall back to USD
                currencyCode = "USD";

                Log.w(TAG, "Unable to determine currency code. Setting to USD.");
            }

            if (null == currencyCode) {
                Log.w(TAG, String.format("Unable to find currency code for country code %s. Setting to USD.", mUserData.getMarketplace()));
            }
        }
    }

    @Override
    public void onProductDataResponse(ProductDataResponse productDataResponse) {
        // Only SUCCESSFUL is treated as normal; every other status just logs an error.
        final ProductDataResponse.RequestStatus status = productDataResponse.getRequestStatus();

        switch (status) {
            case SUCCESSFUL:
                productDataResponse.getProductData();
                break;
            default:
                Log.e(TAG, "Product retrieval ended abnormally.");
                break;
        }
    }

    @Override
    protected String getOrderUuidInner(PurchaseTransaction purchaseTransaction){
        // "default" is returned whenever the transaction cannot be tied to the pending order in
        // orderData.
        String orderUuid = "default";
        String purchaseSku = orderData.productId;

        if (StringUtils.isBlank(purchaseSku))
            return orderUuid;

        //Get the Transaction's SKU
        String transactionSku = null;
        // String.valueOf turns a stored null into the text "null", which is not blank, so the SKU
        // comparison fails and "default" comes back. For example, with a pending productId
        // "gems_10", a transaction sku "gems_10" returns orderData.orderUuid, while "gems_50"
        // returns "default".
        if (purchaseTransaction.containsKey("sku")) transactionSku = String.valueOf(purchaseTransaction.get("sku"));
        if (StringUtils.isBlank(transactionSku)) { return orderUuid; }
        //Check if the SKU matches the selected SKU from the pending order
        if (StringUtils.equals(purchaseSku, transactionSku)) {
            //Set the pending order with the Transaction's UUID
            orderUuid = orderData.orderUuid;
        }
        return  orderUuid;
    }

    @Override
    public void onPurchaseResponse(PurchaseResponse purchaseResponse) {
        //Handle a null pointer
        if (purchaseResponse == null) return;

        // A set left null means nothing of that kind for onUpdatedTransactions. A successful
        // response without a receipt still passes an empty purchased set.
        Set<PurchaseTransaction> purchased = null, failed = null, cancelled = null;
        final PurchaseResponse.RequestStatus status = purchaseResponse.getRequestStatus();
        String purchaseId = null;
        Receipt receipt = null;

        switch (status) {
            case SUCCESSFUL:
                purchased = new HashSet<>();
                final PurchaseTransaction successTransaction = new PurchaseTransaction();
                //Get the Receipt object
                receipt = purchaseResponse.getReceipt();

                if (receipt != null) {
                    String sku = receipt.getSku();
                    String receiptId = receipt.getReceiptId();
                    String userId = purchaseResponse.getUserData().getUserId();

                    //Save the purchaseId to the PurchaseTransaction.
                    purchaseId = receiptId;
                    successTransaction.put("purchaseId", purchaseId);
                    successTransaction.put("receiptId", receiptId);
                    successTransaction.put("sku", sku);
                    successTransaction.put("state", "success");
                    successTransaction.put("userId",userId);
                    //Stash it in the list of successes
                    purchased.add(successTransaction);

                    //Send to reporting Fire Hoses
                    SendIAPReceiptToFireHose(successTransaction);
                }
                break;
            default:
                // The reason stays "default" only for statuses outside the four listed, and those
                // statuses also get the UNKNOWN error code.
                String reason = "default";
                switch (status) {
                    case FAILED:
                        reason = "Purchase failed";
                        orderData.errorCode = "CLIENT_AMAZON_FAIL_OR_CANCEL";
                        break;
                    case INVALID_SKU:
                        reason = "Invalid SKU";
                        orderData.errorCode = "CLIENT_AMAZON_ITEM_ERROR";
                        break;
                    case ALREADY_PURCHASED:
                        reason = "Item already purchased";
                        orderData.errorCode = "CLIENT_AMAZON_ITEM_ALREADY_OWNED";
                        break;
                    case NOT_SUPPORTED:
                        reason = "Unsupported transaction";
                        orderData.errorCode = "CLIENT_AMAZON_API_VERSION_ERROR";
                        break;
                    default:
                        orderData.errorCode = "CLIENT_AMAZON_UNKNOWN";
                        break;
                }

                //Send the Reason to the reporting Fire Hose
                SendIAPFailReasonToFireHose(reason, status.ordinal());
                //Add the failed code/reason to the list of failed (at least one).
                failed = new HashSet<>();
                PurchaseTransaction failTransaction = new PurchaseTransaction();
                failTransaction.put("code", status.ordinal());
                // For example, an INVALID_SKU response gives the reason "[n] Invalid SKU", where n
                // is that status's ordinal.
                failTransaction.put("reason", "[" + status.ordinal() +"] " + reason);
                failTransaction.put("state", "fail");
                failed.add(failTransaction);

                //Add a Cancel state
                cancelled = new HashSet<>();
                PurchaseTransaction cancelledTransaction = new PurchaseTransaction();
                cancelledTransaction.put("state", "cancel");
                cancelled.add(cancelledTransaction);
                break;
        }
        //Fire callbacks
        super.onUpdatedTransactions(purchased, cancelled, failed);
    }

    @Override
    public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response) {
        final PurchaseUpdatesResponse.RequestStatus status = response.getRequestStatus();

        Set<PurchaseTransaction> purchased = null;
        switch (status) {
            case SUCCESSFUL:
                purchased = new HashSet<>();
                // Loop through purchases
                for(final Receipt receipt : response.getReceipts()) {
                    if(receipt != null && !receipt.isCanceled()) {
                        //handle the purchase
                        PurchaseTransaction transaction = new PurchaseTransaction();
                        transaction.put("purchaseId", receipt.getReceiptId());
                        transaction.put("receiptId", receipt.getReceiptId());
                        transaction.put("sku", receipt.getSku());
                        transaction.put("state", "success");
                        transaction.put("userId", response.getUserData().getUserId());
                        //Stash in the list of successes
                        purchased.add(transaction);
                    }
                }
                // If there have more results...
                if (response.hasMore()) {
                    // Passing false continues from where this response left off. The next page
                    // arrives in another call to this method, which reports its receipts in a
                    // separate onUpdatedTransactions call.
                    PurchasingService.getPurchaseUpdates(false);
                }
        break;
        }
        // For any status other than SUCCESSFUL, purchased is still null, so nothing is reported as
        // bought.
        super.onUpdatedTransactions(purchased, null, null);
    }

    @Override
    public void StartPendingOrderInner() {
        // Activate runs first so the listener is registered before the history request goes out.
        Activate();
        // With true, the library starts from the beginning of the purchase history rather than
        // only changes since the last request.
        PurchasingService.getPurchaseUpdates(true);
    }

    @Override
    protected void FirePurchaseToStore(String productId) {
        FirePurchaseToStore(productId, null);
    }

    @Override
    protected void FirePurchaseToStore(String productId, String oldProductId) {
        // oldProductId is not forwarded, since the library call takes only the SKU. The outcome
        // arrives asynchronously in onPurchaseResponse.
        PurchasingService.purchase(productId);
    }

    /**
     * The receipt id comes from a success transaction built in onPurchaseResponse or
     * onPurchaseUpdatesResponse. Fail and cancel entries carry no receiptId, so they are skipped.
     */
    @Override
    protected void FirePurchaseConsumption(PurchaseTransaction purchaseTransaction) {
        //Get the receiptId from the PurchaseTransaction.
        String receiptID = (String) purchaseTransaction.get("receiptId");

        //Ensure the receiptID is valid
        if(receiptID != null) {
            //Consume the product.
            PurchasingService.notifyFulfillment(receiptID, FulfillmentResult.FULFILLED);
        }
    }
}
