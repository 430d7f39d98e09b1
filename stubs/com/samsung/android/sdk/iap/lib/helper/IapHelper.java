// Stand-in for the Samsung In-App Purchase SDK (com.samsung.android.sdk.iap.lib). There is no
// Galaxy Store here: payments go to a store kept in this process that takes no payment, so every
// payment ends canceled (error code 1). Only a test's own call to queueTestPurchase makes one
// payment of one item go through; nothing in the app calls it.
package com.samsung.android.sdk.iap.lib.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.samsung.android.sdk.iap.lib.listener.OnConsumePurchasedItemsListener;
import com.samsung.android.sdk.iap.lib.listener.OnGetOwnedListListener;
import com.samsung.android.sdk.iap.lib.listener.OnPaymentListener;
import com.samsung.android.sdk.iap.lib.vo.ConsumeVo;
import com.samsung.android.sdk.iap.lib.vo.ErrorVo;
import com.samsung.android.sdk.iap.lib.vo.OwnedProductVo;
import com.samsung.android.sdk.iap.lib.vo.PurchaseVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public final class IapHelper {
    public static final int IAP_ERROR_NONE = 0;
    public static final int IAP_PAYMENT_IS_CANCELED = 1;
    public static final int IAP_ERROR_ITEM_UNAVAILABLE = -1005;

    private static IapHelper instance;
    /** Item id → number of payments a test has set up and not yet made. */
    private static final Map<String, Integer> testPurchases = new HashMap<>();
    /** Purchase id → bought and not yet consumed item. */
    private static final Map<String, OwnedProductVo> owned = new LinkedHashMap<>();

    private IapHelper() {
    }

    public static synchronized IapHelper getInstance(Context context) {
        if (instance == null) {
            instance = new IapHelper();
        }
        return instance;
    }

    /** Test hook: the next payment for itemId goes through, as a consumable item. */
    public static synchronized void queueTestPurchase(String itemId) {
        Integer count = testPurchases.get(itemId);
        testPurchases.put(itemId, count == null ? 1 : count + 1);
    }

    // Like the store, answers arrive later on the main thread.
    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public boolean startPayment(String itemId, String passThroughParam, final OnPaymentListener listener) {
        final ErrorVo error;
        final PurchaseVo purchase;
        synchronized (IapHelper.class) {
            Integer count = testPurchases.get(itemId);
            if (count == null) {
                error = new ErrorVo(IAP_PAYMENT_IS_CANCELED, "Payment canceled");
                purchase = null;
            } else {
                if (count == 1) {
                    testPurchases.remove(itemId);
                } else {
                    testPurchases.put(itemId, count - 1);
                }
                String purchaseId = UUID.randomUUID().toString();
                owned.put(purchaseId, new OwnedProductVo(purchaseId, itemId, true));
                error = new ErrorVo(IAP_ERROR_NONE, "");
                purchase = new PurchaseVo(purchaseId, itemId, true, passThroughParam);
            }
        }
        post(() -> listener.onPayment(error, purchase));
        return true;
    }

    /** productType is "all", "item" or "subscription"; every owned item here is an in-app item. */
    public boolean getOwnedList(String productType, final OnGetOwnedListListener listener) {
        final ArrayList<OwnedProductVo> list;
        synchronized (IapHelper.class) {
            list = "subscription".equals(productType) ? new ArrayList<>() : new ArrayList<>(owned.values());
        }
        post(() -> listener.onGetOwnedProducts(new ErrorVo(IAP_ERROR_NONE, ""), list));
        return true;
    }

    /** purchaseIds is a comma-separated list. */
    public boolean consumePurchasedItems(String purchaseIds, final OnConsumePurchasedItemsListener listener) {
        final ArrayList<ConsumeVo> consumed = new ArrayList<>();
        synchronized (IapHelper.class) {
            for (String id : purchaseIds.split(",")) {
                if (owned.remove(id.trim()) != null) {
                    consumed.add(new ConsumeVo(id.trim()));
                }
            }
        }
        final ErrorVo error = consumed.isEmpty()
                ? new ErrorVo(IAP_ERROR_ITEM_UNAVAILABLE, "Item not owned") : new ErrorVo(IAP_ERROR_NONE, "");
        post(() -> listener.onConsumePurchasedItems(error, consumed));
        return true;
    }
}
