// Stand-in for the Amazon In-App Purchasing SDK (com.amazon.device.iap). There is no Appstore
// here: purchases go to a store kept in this process that takes no payment, so every purchase
// fails unpaid. Only a test's own call to queueTestPurchase makes one purchase of one SKU go
// through; nothing in the app calls it.
package com.amazon.device.iap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public final class PurchasingService {
    private static PurchasingListener listener;
    /** One local store user per process. */
    private static final UserData userData = new UserData(UUID.randomUUID().toString(), Locale.getDefault().getCountry());
    /** SKU → number of purchases a test has set up and not yet bought. */
    private static final Map<String, Integer> testPurchases = new HashMap<>();
    /** Receipt id → bought and not yet fulfilled receipt. */
    private static final Map<String, Receipt> unfulfilled = new LinkedHashMap<>();

    private PurchasingService() {
    }

    /** Test hook: the next purchase of sku goes through. */
    public static synchronized void queueTestPurchase(String sku) {
        Integer count = testPurchases.get(sku);
        testPurchases.put(sku, count == null ? 1 : count + 1);
    }

    public static synchronized void registerListener(Context context, PurchasingListener purchasingListener) {
        listener = purchasingListener;
    }

    // Like the store, answers arrive later on the main thread.
    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public static synchronized RequestId purchase(String sku) {
        final RequestId requestId = new RequestId();
        final PurchasingListener target = listener;
        final PurchaseResponse response;
        Integer count = testPurchases.get(sku);
        if (count == null) {
            response = new PurchaseResponse(requestId, userData, null, PurchaseResponse.RequestStatus.FAILED);
        } else {
            if (count == 1) {
                testPurchases.remove(sku);
            } else {
                testPurchases.put(sku, count - 1);
            }
            Receipt receipt = new Receipt(UUID.randomUUID().toString(), sku, false);
            unfulfilled.put(receipt.getReceiptId(), receipt);
            response = new PurchaseResponse(requestId, userData, receipt, PurchaseResponse.RequestStatus.SUCCESSFUL);
        }
        if (target != null) {
            post(() -> target.onPurchaseResponse(response));
        }
        return requestId;
    }

    /** Answers with this process's store user. */
    public static synchronized RequestId getUserData() {
        final RequestId requestId = new RequestId();
        final PurchasingListener target = listener;
        if (target != null) {
            post(() -> target.onUserDataResponse(new UserDataResponse(requestId, userData)));
        }
        return requestId;
    }

    /** Lists the receipts not yet fulfilled, all in one answer. */
    public static synchronized RequestId getPurchaseUpdates(boolean reset) {
        final RequestId requestId = new RequestId();
        final PurchasingListener target = listener;
        final PurchaseUpdatesResponse response = new PurchaseUpdatesResponse(requestId, userData,
                new ArrayList<>(unfulfilled.values()), PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL, false);
        if (target != null) {
            post(() -> target.onPurchaseUpdatesResponse(response));
        }
        return requestId;
    }

    public static synchronized void notifyFulfillment(String receiptId, FulfillmentResult result) {
        if (result == FulfillmentResult.FULFILLED) {
            unfulfilled.remove(receiptId);
        }
    }
}
