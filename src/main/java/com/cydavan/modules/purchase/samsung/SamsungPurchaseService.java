/*
 * Adapts the Samsung IAP helper to the PurchaseService base class. Associating an activity creates
 * the helper, with service mode 0 fixed on first use, and disassociating drops it, so product and
 * payment requests only work between the two. fireProductsInfoRequest leads to onGetItem, which
 * builds the product map and stores a currency code. firePurchaseToStore leads to onPayment, which
 * sorts the result into purchased, cancelled and failed sets for onUpdatedTransactions.
 * Verification parameters are packed as a two-element array, and getReceiptData reads them back in
 * the same order.
 */
package com.cydavan.modules.purchase.samsung;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.Purchase;
import com.cydavan.modules.datamodules.Arguments;
import com.cydavan.modules.datamodules.ReadableArray;
import com.cydavan.modules.datamodules.ReadableMap;
import com.cydavan.modules.datamodules.WritableArray;
import com.cydavan.modules.datamodules.WritableMap;
import com.cydavan.modules.purchase.Product;
import com.cydavan.modules.purchase.PurchaseService;
import com.samsung.android.sdk.iap.lib.helper.SamsungIapHelper;
import com.samsung.android.sdk.iap.lib.listener.OnGetItemListener;
import com.samsung.android.sdk.iap.lib.listener.OnPaymentListener;
import com.samsung.android.sdk.iap.lib.vo.ErrorVo;
import com.samsung.android.sdk.iap.lib.vo.ItemVo;
import com.samsung.android.sdk.iap.lib.vo.PurchaseVo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SamsungPurchaseService extends PurchaseService implements OnGetItemListener, OnPaymentListener {
    /**
     * Sentinel meaning the service mode has not been chosen yet.
     */
    private static final int UNKNOWN = Integer.MIN_VALUE;


    // Class variables
    private SamsungIapHelper mSamsungProxy = null;
    private int mServiceMode = UNKNOWN;


    @Override
    protected void onActivityAssociated(Activity activity) {
        // Calling getServiceMode here also sets mServiceMode to 0, which is the value
        // fireProductsInfoRequest later reads directly.
        mSamsungProxy = SamsungIapHelper.getInstance(activity, getServiceMode());
    }

    @Override
    protected void onActivityDisassociated(Activity activity) {
        mSamsungProxy = null;
    }

    @Override
    protected void fireProductsInfoRequest() {
        int startNum = 1;
        int endNum = 1000;
        String itemType = "00";

        // This needs an associated activity, because mSamsungProxy is null otherwise. It asks for
        // items numbered 1 through 1000 in one call, and the results come back through onGetItem
        // on this object.
        mSamsungProxy.getItemList(startNum, endNum, itemType, mServiceMode, this, false);
    }

    @Override
    public void onGetItem(ErrorVo errorVo, ArrayList<ItemVo> products) {
        // A null errorVo, or one whose code is 0, counts as success.
        if (null != errorVo && 0 != errorVo.getErrorCode()) {
            Log.e(TAG, String.format("Product retrieval ended abnormally: %s", errorVo.getErrorString()));
        } else {
            if (null != products && products.size() > 0) {
                // The first item's currency is stored for the whole list.
                storeCurrencyCode(products.get(0).getCurrencyCode()); // Store the currency code for any country - just use the first

                final Map<String, Product> productsByStoreId = new HashMap<>();
                for (ItemVo item : products) {
                    String sku = item.getItemId();
                    String priceString = item.getItemPriceString();
                    Product product = new Product(sku, priceString, item.getItemPrice(), item.getItemName(), item.getItemDesc());
                    // If two items share an id, the later one overwrites the earlier entry in the
                    // map.
                    productsByStoreId.put(sku, product);
                }

                setProductsByStoreId(productsByStoreId);
            } else {
                Log.e(TAG, "Products list is empty");
            }
        }
    }

    private int getServiceMode() {
        // Mode 0 is picked the first time this runs and is kept on every later call.
        if (UNKNOWN == mServiceMode) {
            mServiceMode = 0;
        }

        return mServiceMode;
    }

    @Override
    protected void firePurchaseToStore(String sku) {
        firePurchaseToStore(sku, null);
    }

    @Override
    protected void firePurchaseToStore(String sku, String oldSku) {
        // oldSku is ignored; the outcome arrives in onPayment on this object.
        mSamsungProxy.startPayment(sku, true, this);
    }

    @Override
    protected void consumeUnverifiedPurchases() {
        removeStoredTransaction();
    }

    @Override
    protected void consumeStoredTransaction(List<Purchase> purchases) {
    }

    @Override
    protected void firePurchaseConsumption(PurchaseTransaction purchaseTransaction) {
    }

    @Override
    public void onPayment(ErrorVo errorVo, PurchaseVo purchaseVo) {
        // Step 0 means success, step 1 means finish as cancelled, and step 2 means failed.
        int step = 2; // NOTE assume failure

        // Code 0 with a purchaseVo gives step 0, and code 0 without one, or code 1, gives step 1.
        // A null errorVo or any other code stays at 2; for example, code -1003 goes to step 2.
        if (null != errorVo && Arrays.asList(0, 1).contains(errorVo.getErrorCode())) {
            step = 0 == errorVo.getErrorCode() && null != purchaseVo ?
                    0 : // 0 if success
                    1;  // 1 if error requiring finish transaction
        }

        Set<PurchaseTransaction> purchased = null;
        Set<PurchaseTransaction> failed = null;
        Set<PurchaseTransaction> cancelled = null;
        switch (step) {
            case 0:
                // Step 1: Add string key/values into a map
                if (null != purchaseVo) {
                    purchased = new HashSet<>();
                    PurchaseTransaction transaction = new PurchaseTransaction();
                    // Newlines are stripped from the purchase id before it is stored.
                    transaction.put("purchaseId", purchaseVo.getPurchaseId().replace("\n", ""));
                    transaction.put("sku", purchaseVo.getItemId());
                    purchased.add(transaction);

                    //Send to reporting Fire Hoses
                    SendIAPReceiptToFireHose(transaction);
                }
                break;
            case 1:
                // Step 2: User error, where we finish the transaction
                cancelled = new HashSet<>();
                if (null != purchaseVo) {
                    PurchaseTransaction transaction = new PurchaseTransaction();
                    transaction.put("sku", purchaseVo.getItemId());
                    cancelled.add(transaction);
                }
                break;
            default:
                // Step 3: Some error with the transaction, such as a user already owning the item
                if (null != errorVo) {
                    failed = new HashSet<>();
                    PurchaseTransaction transaction = new PurchaseTransaction();
                    transaction.put("code", errorVo.getErrorCode());
                    transaction.put("reason", errorVo.getErrorString());
                    failed.add(transaction);

                    //Send to reporting Fire Hoses
                    SendIAPFailReasonToFireHose(errorVo.getErrorString(), errorVo.getErrorCode());
                }

                // NOTE - We need to cancel all failed transactions. Since this block
                // encapsulates all failure cases, including purchase criterion failures,
                // we must cancel the transaction in this block
                step = 1; // NOTE force finish transaction for any failure
                break;
        }

        // Steps 1 and 2 both end here, so every non-success result reports one cancel marker. A
        // step 2 result with a null errorVo reports only this marker, with failed left null.
        if (1 == step) {
            // NOTE a cancelled transaction is a completed transaction
            cancelled = new HashSet<>();
            PurchaseTransaction transaction = new PurchaseTransaction();
            transaction.put("cancel", "cancel");
            cancelled.add(transaction);
        }

        onUpdatedTransactions(purchased, cancelled, failed);
    }

    @Override
    protected ReadableArray marshallPurchaseVerificationParams(PurchaseTransaction purchaseTransaction) {
        final WritableArray result = Arguments.createArray();

        // These are pushed in a specific order, they must match retrieval below in getReceiptData
        result.pushString((String) purchaseTransaction.get("purchaseId"));
        result.pushString((String) purchaseTransaction.get("sku"));

        return result;
    }

    @Override
    protected ReadableMap getReceiptData(Object... args) {
        final WritableMap result = Arguments.createMap();

        // Only args[1] is read, so args must have at least two elements, and the second must be
        // the array built by marshallPurchaseVerificationParams.
        final ReadableArray data = (ReadableArray) args[1];
        // These are pushed in a specific order, they must match what was pushed in marshallPurchaseVerificationParams above
        result.putString("purchaseId", data.getString(0));
        result.putString("sku", data.getString(1));

        return result;
    }
}
