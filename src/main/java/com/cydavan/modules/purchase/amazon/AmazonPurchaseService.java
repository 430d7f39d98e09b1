/*
 * Connects PurchaseService's store hooks to the Amazon in-app purchasing API. Once an activity is
 * associated, the service registers itself as the PurchasingListener and requests user data, and
 * the reply sets the user and the marketplace currency. A product request sends the SKUs from
 * mProductMap, and the reply fills mProductsByStoreId. Purchase and update replies arrive through
 * listener callbacks, which sort results into success, cancel and fail transaction sets for
 * onUpdatedTransactions. Receipt id, SKU and user id are packed for server validation and read
 * back in the same order, and fulfilment is reported by receipt id.
 */
package com.cydavan.modules.purchase.amazon;

import android.app.Activity;
import android.util.Log;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;
import com.android.billingclient.api.Purchase;
import com.cydavan.R;
import com.cydavan.modules.datamodules.Arguments;
import com.cydavan.modules.datamodules.ReadableArray;
import com.cydavan.modules.datamodules.ReadableMap;
import com.cydavan.modules.datamodules.WritableArray;
import com.cydavan.modules.datamodules.WritableMap;
import com.cydavan.modules.purchase.PurchaseService;
import com.cydavan.modules.utils.PriceValueGatherer;
import com.cydavan.modules.utils.XmlBundleReader;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AmazonPurchaseService extends PurchaseService
        implements PurchasingListener {

    /**
     * Stays null until onUserDataResponse arrives, and transactions built before then carry no
     * "userId".
     */
    private UserData mUserData = null;

    @Override
    public void onUserDataResponse(UserDataResponse response) {
        mUserData = response.getUserData();
        // Currency lookup needs the activity's resources; without an associated activity, no
        // currency is stored.
        if (mAssociatedActivity != null) {
            String currencyCode;
            try {
                // Look up the currency of the user's marketplace in the currencies.xml resource.
                currencyCode = XmlBundleReader.getResourceXmlBundle(
                        mAssociatedActivity.getResources(), "currencies", R.xml.currencies)
                        .getString(mUserData.getMarketplace());
            } catch (Exception e) {
                // Any exception, such as a missing resource or null user data, falls back to USD.
                currencyCode = "USD";
                Log.w(TAG, "Unable to determine currency code. Setting to USD.");
            }

            // Fall back to USD when the marketplace has no mapped currency.
            if (currencyCode == null) {
                currencyCode = "USD";
                Log.w(TAG, String.format(
                        "Unable to find currency code for country code %s. Setting to USD.",
                        mUserData.getMarketplace()));
            }
            // Both fallbacks still reach this call, so with an activity present some currency is
            // always stored.
            storeCurrencyCode(currencyCode);
        }
    }

    @Override
    protected void fireProductsInfoRequest() {
        // Only the map's values, the store SKUs, are sent, and duplicates collapse; for example,
        // {"small":"sku1","large":"sku1"} requests just {"sku1"}.
        Collection<String> productSkus = mProductMap.values();
        Set<String> productSkusSet =
                productSkus instanceof Set ? (Set<String>) productSkus : new HashSet<String>(productSkus);
        PurchasingService.getProductData(productSkusSet);
    }

    @Override
    public void onProductDataResponse(ProductDataResponse response) {
        // Only a SUCCESSFUL response touches the catalog; other statuses only log, leaving earlier
        // entries in place.
        if (response.getRequestStatus() == ProductDataResponse.RequestStatus.SUCCESSFUL) {
            Map<String, Product> products = response.getProductData();
            if (products != null && products.size() > 0) {
                com.cydavan.modules.purchase.Product engineProduct;
                for (Product amazonProduct : products.values()) {
                    // The numeric price is derived from the store's price string, and each entry
                    // is keyed by SKU, replacing any earlier product with the same SKU.
                    engineProduct = new com.cydavan.modules.purchase.Product(
                            amazonProduct.getSku(), amazonProduct.getPrice(),
                            PriceValueGatherer.gather(amazonProduct.getPrice()),
                            amazonProduct.getTitle(), amazonProduct.getDescription()
                    );
                    mProductsByStoreId.put(amazonProduct.getSku(), engineProduct);
                }
            } else {
                Log.e(TAG, "Products list is empty");
            }

        } else {
            Log.e(TAG, "Product retrieval ended abnormally.");
        }
    }

    @Override
    protected void firePurchaseToStore(String sku) {
        // The transaction code is null on this path.
        firePurchaseToStore(sku, null);
    }

    @Override
    protected void firePurchaseToStore(String sku, String tcode) {
        // The transaction code is ignored, because the Amazon purchase call takes only the SKU.
        PurchasingService.purchase(sku);
    }

    @Override
    protected void consumeUnverifiedPurchases() {
        // Update results arrive later in onPurchaseUpdatesResponse, while the stored transaction
        // is removed right away, before any response.
        PurchasingService.getPurchaseUpdates(false);
        removeStoredTransaction();
    }

    @Override
    public void onPurchaseResponse(PurchaseResponse response) {
        // A null response fires no callback at all.
        if (response == null) return;

        Set<PurchaseService.PurchaseTransaction> success = null;
        Set<PurchaseService.PurchaseTransaction> cancel = null;
        Set<PurchaseService.PurchaseTransaction> fail = null;

        switch (response.getRequestStatus()) {

            case SUCCESSFUL:
                PurchaseService.PurchaseTransaction transaction;
                success = new HashSet<>();
                Receipt receipt = response.getReceipt();
                // A success without a receipt still passes an empty success set on.
                if (receipt != null) {
                    transaction = new PurchaseService.PurchaseTransaction();
                    // purchaseId and receiptId both hold the receipt id, and userId is added only
                    // once user data has arrived.
                    transaction.put("purchaseId", receipt.getReceiptId());
                    transaction.put("receiptId", receipt.getReceiptId());
                    transaction.put("sku", receipt.getSku());
                    if (mUserData != null) {
                        transaction.put("userId", mUserData.getUserId());
                    }
                    success.add(transaction);
                    SendIAPReceiptToFireHose(transaction);
                }
                break;
            case FAILED:
            case ALREADY_PURCHASED:
            case INVALID_SKU:
            case NOT_SUPPORTED:
            default:
                // "default" remains the reason for any status other than the four named cases.
                String desc = "default";
                switch (response.getRequestStatus()) {
                    case FAILED: {
                        desc = "Purchase failed";
                        break;
                    }
                    case ALREADY_PURCHASED: {
                        desc = "Item already purchased";
                        break;
                    }
                    case INVALID_SKU: {
                        desc = "Invalid SKU";
                        break;
                    }
                    case NOT_SUPPORTED: {
                        desc = "Unsupported transaction";
                        break;
                    }
                }
                SendIAPFailReasonToFireHose(desc, response.getRequestStatus().ordinal());
                fail = new HashSet<>();
                transaction = new PurchaseService.PurchaseTransaction();
                // The code is the enum ordinal, so it changes if RequestStatus's constant order
                // changes.
                transaction.put("code", response.getRequestStatus().ordinal());
                transaction.put("reason", desc);
                fail.add(transaction);
                // every failure is also reported as a cancel
                cancel = new HashSet<>();
                transaction = new PurchaseService.PurchaseTransaction();
                transaction.put("cancel", "cancel");
                cancel.add(transaction);
                break;
        }

        // On success, cancel and fail are null; on failure, success is null. Callers of
        // onUpdatedTransactions must accept nulls.
        onUpdatedTransactions(success, cancel, fail);
    }

    @Override
    protected ReadableArray marshallPurchaseVerificationParams(PurchaseService.PurchaseTransaction transaction) {
        // Marshall what we need to validate a receipt.
        WritableArray params = Arguments.createArray();
        // The order receiptId, sku, userId must match the indexes 0, 1, 2 read in getReceiptData;
        // userId may be null.
        params.pushString((String) transaction.get("receiptId"));
        params.pushString((String) transaction.get("sku"));
        params.pushString((String) transaction.get("userId"));
        return params;
    }

    @Override
    protected void firePurchaseConsumption(PurchaseService.PurchaseTransaction transaction) {
        String requestId = (String) transaction.get("receiptId");
        // A transaction without a receipt id sends no fulfilment notice.
        if (requestId != null) {
            PurchasingService.notifyFulfillment(requestId, FulfillmentResult.FULFILLED);
        }
    }

    @Override
    public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response) {
        // Update queries never produce a fail set; the third argument below is always null.
        Set<PurchaseTransaction> success = null;
        Set<PurchaseTransaction> cancel = null;

        switch (response.getRequestStatus()) {
            case SUCCESSFUL:
                success = new HashSet<>();
                for (Receipt receipt : response.getReceipts()) {
                    if (receipt != null) {
                        PurchaseTransaction transaction = new PurchaseTransaction();
                        transaction.put("purchaseId", receipt.getReceiptId());
                        transaction.put("receiptId", receipt.getReceiptId());
                        transaction.put("sku", receipt.getSku());
                        if (mUserData != null) {
                            transaction.put("userId", mUserData.getUserId());
                        }
                        success.add(transaction);
                    }
                }
                // The marker is placed in the success set, not the cancel set.
                if (response.getReceipts().size() == 0) {// no receipts: report a "cancelAll" marker
                    PurchaseTransaction transaction = new PurchaseTransaction();
                    transaction.put("purchaseId", "cancelAll");
                    transaction.put("receiptId", "cancelAll");
                    transaction.put("sku", "cancelAll");
                    success.add(transaction);
                }
                // When more pages exist, another request is made, and each page reaches
                // onUpdatedTransactions separately.
                if (response.hasMore()) {
                    PurchasingService.getPurchaseUpdates(false);
                }
                break;
            // A failed query becomes a single cancel marker, while NOT_SUPPORTED leaves all three
            // sets null.
            case FAILED:
                cancel = new HashSet<>();
                PurchaseTransaction transaction = new PurchaseTransaction();
                transaction.put("cancel", "cancel");
                cancel.add(transaction);
                break;
            case NOT_SUPPORTED:
                break;
        }
        onUpdatedTransactions(success, cancel, null);
    }

    @Override
    protected ReadableMap getReceiptData(Object... params) {
        WritableMap map = Arguments.createMap();
        // params[1] must be an array laid out as marshallPurchaseVerificationParams builds it;
        // params[0] is ignored, and fewer than two params throws.
        ReadableArray array = (ReadableArray) params[1];
        map.putString("receiptId", array.getString(0));
        map.putString("sku", array.getString(1));
        map.putString("userId", array.getString(2));
        return map;
    }

    @Override
    protected void onActivityAssociated(Activity activity) {
        /*
         * Registers this service to receive response data from the
         * PurchasingService.
         */
        PurchasingService.registerListener(activity.getApplicationContext(), this);
        // User data is requested only after registration, so the reply reaches this listener.
        PurchasingService.getUserData();
    }

    @Override
    protected void onActivityDisassociated(Activity activity) {
    }

    @Override
    protected void consumeStoredTransaction(List<Purchase> unverified) {
        // Ignore.
    }


}
