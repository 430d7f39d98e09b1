// Stand-in for Google Play Billing (com.android.billingclient:billing). There is no Play Store
// here: the client connects to a store kept in this process that offers no product and takes no
// payment, so every purchase ends unpaid. Only a test's own calls (queueTestPurchase,
// queueTestPendingPurchase, queueTestUserCancel) make one purchase of one product go through, stay
// pending until payTestPendingPurchases, or be cancelled by the user; nothing in the app calls them.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class BillingClient {

    public static final class BillingResponseCode {
        public static final int SERVICE_TIMEOUT = -3;
        public static final int FEATURE_NOT_SUPPORTED = -2;
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
        public static final int NETWORK_ERROR = 12;
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    /** Product id → how each purchase a test has set up and not yet bought ends, oldest first. */
    private static final Map<String, LinkedList<Integer>> testPurchases = new HashMap<>();
    private static final int USER_CANCELS = -1;
    /** Purchase token → bought and not yet consumed purchase. */
    private static final Map<String, Purchase> owned = new LinkedHashMap<>();

    /**
     * Test hook: the next purchase of productId goes through. Until a test calls this, the
     * product is not offered and nothing can be bought.
     */
    public static void queueTestPurchase(String productId) {
        queue(productId, Purchase.PurchaseState.PURCHASED);
    }

    /** Test hook: the next purchase of productId is taken as pending (purchaseState 2). */
    public static void queueTestPendingPurchase(String productId) {
        queue(productId, Purchase.PurchaseState.PENDING);
    }

    /** Test hook: the user cancels the store's payment screen for the next purchase of productId. */
    public static void queueTestUserCancel(String productId) {
        queue(productId, USER_CANCELS);
    }

    private static synchronized void queue(String productId, int outcome) {
        testPurchases.computeIfAbsent(productId, k -> new LinkedList<>()).add(outcome);
    }

    /** Test hook: the store is paid for every pending purchase, which then stands as purchased. */
    public static synchronized void payTestPendingPurchases() throws JSONException {
        for (Map.Entry<String, Purchase> e : owned.entrySet()) {
            JSONObject json = new JSONObject(e.getValue().getOriginalJson());
            e.setValue(new Purchase(json.put("purchaseState", Purchase.PurchaseState.PURCHASED).toString(), ""));
        }
    }

    private final Context context;
    private final PurchasesUpdatedListener listener;
    private final boolean autoReconnect;
    private boolean ready = false;

    private BillingClient(Context context, PurchasesUpdatedListener listener, boolean autoReconnect) {
        this.context = context;
        this.listener = listener;
        this.autoReconnect = autoReconnect;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;
        private boolean autoReconnect;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            return this;
        }

        /** A call made while disconnected connects first instead of failing. */
        public Builder enableAutoServiceReconnection() {
            autoReconnect = true;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(context, listener, autoReconnect);
        }
    }

    private static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).build();
    }

    // Like the store, answers arrive later on the main thread.
    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public boolean isReady() {
        return ready;
    }

    // The store here is always reachable, so reconnecting always succeeds.
    private boolean connected() {
        if (!ready && autoReconnect) {
            ready = true;
        }
        return ready;
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        post(() -> {
            ready = true;
            stateListener.onBillingSetupFinished(result(BillingResponseCode.OK));
        });
    }

    public void endConnection() {
        ready = false;
    }

    /** Only products a test has queued a purchase for are offered. */
    public void queryProductDetailsAsync(QueryProductDetailsParams params,
                                         final ProductDetailsResponseListener detailsListener) {
        final List<ProductDetails> found = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (QueryProductDetailsParams.Product p : params.getProductList()) {
                if (testPurchases.containsKey(p.getProductId())) {
                    found.add(new ProductDetails(p.getProductId(), p.getProductType()));
                }
            }
        }
        final int code = connected() ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED;
        post(() -> detailsListener.onProductDetailsResponse(result(code),
                new QueryProductDetailsResult(code == BillingResponseCode.OK ? found : new ArrayList<>())));
    }

    /**
     * Buys the product only when a test queued a purchase of it; the purchase then reaches the
     * PurchasesUpdatedListener and stays owned until consumed (a user cancel reaches it with
     * USER_CANCELED and no purchase). Any other product is unavailable.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!connected()) {
            return result(BillingResponseCode.SERVICE_DISCONNECTED);
        }
        String productId = params.getProductDetailsParamsList().get(0).getProductDetails().getProductId();
        final Purchase purchase;
        synchronized (BillingClient.class) {
            LinkedList<Integer> outcomes = testPurchases.get(productId);
            if (outcomes == null) {
                return result(BillingResponseCode.ITEM_UNAVAILABLE);
            }
            for (Purchase p : owned.values()) {
                if (p.getProducts().contains(productId)) {
                    return result(BillingResponseCode.ITEM_ALREADY_OWNED);
                }
            }
            final int state = outcomes.removeFirst();
            if (outcomes.isEmpty()) {
                testPurchases.remove(productId);
            }
            if (state == USER_CANCELS) {
                post(() -> listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null));
                return result(BillingResponseCode.OK);
            }
            try {
                JSONObject json = new JSONObject();
                json.put("orderId", "GPA." + UUID.randomUUID());
                json.put("packageName", context.getPackageName());
                json.put("productId", productId);
                json.put("purchaseTime", System.currentTimeMillis());
                json.put("purchaseState", state);
                json.put("purchaseToken", UUID.randomUUID().toString());
                json.put("quantity", 1);
                json.put("acknowledged", false);
                if (params.getObfuscatedAccountId() != null) {
                    json.put("obfuscatedAccountId", params.getObfuscatedAccountId());
                }
                if (params.getObfuscatedProfileId() != null) {
                    json.put("obfuscatedProfileId", params.getObfuscatedProfileId());
                }
                purchase = new Purchase(json.toString(), "");
            } catch (Exception e) {
                return result(BillingResponseCode.ERROR);
            }
            owned.put(purchase.getPurchaseToken(), purchase);
        }
        final List<Purchase> purchases = new ArrayList<>();
        purchases.add(purchase);
        post(() -> listener.onPurchasesUpdated(result(BillingResponseCode.OK), purchases));
        return result(BillingResponseCode.OK);
    }

    public void consumeAsync(ConsumeParams params, final ConsumeResponseListener consumeListener) {
        final String token = params.getPurchaseToken();
        final int code;
        synchronized (BillingClient.class) {
            code = !connected() ? BillingResponseCode.SERVICE_DISCONNECTED : owned.remove(token) != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
        }
        post(() -> consumeListener.onConsumeResponse(result(code), token));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, final PurchasesResponseListener purchasesListener) {
        final List<Purchase> list;
        synchronized (BillingClient.class) {
            list = new ArrayList<>(owned.values());
        }
        final int code = connected() ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED;
        post(() -> purchasesListener.onQueryPurchasesResponse(result(code),
                code == BillingResponseCode.OK ? list : new ArrayList<>()));
    }
}
