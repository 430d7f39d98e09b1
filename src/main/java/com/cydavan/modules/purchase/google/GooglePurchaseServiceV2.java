/*
 * Connects the purchase flow of PurchaseServiceV2 to the Google Play Billing client and turns the
 * client's integer response codes into the success, cancel and fail transaction sets the base
 * class consumes through onUpdatedTransactions. A billing client exists only while an activity is
 * associated, and every store call goes through executeServiceRequest, which runs the work at once
 * on a ready client or first opens a connection and runs it from the setup callback. Purchase
 * results arrive in onPurchasesUpdated, either from the client's listener or from
 * StartPendingOrderInner re-reading owned purchases. getFailReason also records an error code on
 * the inherited orderData, so each call to it changes the current order.
 */
package com.cydavan.modules.purchase.google;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.cydavan.modules.LogWrapper;
import com.cydavan.modules.purchase.PurchaseServiceV2;
import com.cydavan.modules.purchase.PurchaseTransaction;
import com.cydavan.modules.utils.StringUtils;
import com.cydavan.widget.DDCustomDialog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Implementation of PurchaseService with Google Play Billing Library V2
 */

public class GooglePurchaseServiceV2 extends PurchaseServiceV2 implements PurchasesUpdatedListener {
    private static final String TAG = "GooglePurchaseServiceV2";

    /**
     * Null until onActivityAssociated and again after onActivityDisassociated; every request path
     * checks it and quietly does nothing while it is null.
     */
    private BillingClient mBillingClient = null;

    /**
     * Only marks the service active; no billing connection is opened until the first request
     * reaches executeServiceRequest.
     */
    @Override
    public void Activate() {
        isActive = true;
    }

    /**
     * Registers this object as the purchases listener, so purchase-flow results arrive in
     * onPurchasesUpdated.
     */
    @Override
    protected void onActivityAssociated(Activity activity) {
        mBillingClient = BillingClient.newBuilder(activity)
                .setListener(this).build();
    }

    /**
     * The connection is ended before the reference is cleared, because stopServiceConnection needs
     * the client to call endConnection.
     */
    @Override
    protected void onActivityDisassociated(Activity activity) {
        stopServiceConnection();
        mBillingClient = null;
    }

    /**
     * Reads the in-app purchases the client already reports as owned and feeds them through
     * onPurchasesUpdated, so they take the same path as a fresh purchase.
     */
    @Override
    public void StartPendingOrderInner() {
        executeServiceRequest(new LeakLessRunnable(this) {
            @Override
            public void run() {
                // The service can be gone, or the client cleared by disassociation, by the time a
                // deferred runnable runs, so both are checked before use.
                GooglePurchaseServiceV2 service = (GooglePurchaseServiceV2) thisService.get();
                if (service == null || service.mBillingClient == null) {
                    return;
                }

                Purchase.PurchasesResult result = service.mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
                onPurchasesUpdated(result.getResponseCode(), result.getPurchasesList());
            }
        });
    }

    /**
     * Builds up to three sets; a set stays null when its outcome did not occur, and all three go
     * to onUpdatedTransactions in one call.
     */
    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        Set<PurchaseTransaction> successTransaction = null;
        Set<PurchaseTransaction> cancelTransaction = null;
        Set<PurchaseTransaction> failTransaction = null;

        switch (responseCode) {
            // Each owned purchase becomes one transaction carrying order id, token, sku, parsed
            // signedData, signature and state "success".
            case BillingClient.BillingResponse.OK:
                // Add all purchases to a set of successful transactions.
                successTransaction = new HashSet<PurchaseTransaction>();
                for (Purchase purchase : purchases) {
                    PurchaseTransaction transaction = new PurchaseTransaction();
                    transaction.put("purchaseId", purchase.getOrderId());
                    transaction.put("token", purchase.getPurchaseToken());
                    transaction.put("sku", purchase.getSku());
                    try {
                        // The signed JSON is turned into a map so getOrderUuidInner can read
                        // developerPayload from it, for example purchaseState 0.0 becomes 0.
                        String purchaseJson = purchase.getOriginalJson();
                        Gson gsonForSignedData = new GsonBuilder().disableHtmlEscaping().create();
                        Type mapType = new TypeToken<Map<String, Object>>() {}.getType();
                        Map<String, Object> map = gsonForSignedData.fromJson(purchaseJson, mapType);
                        // Gson parses numbers as Double; store them as integral values
                        int purchaseState = ((Double) map.get("purchaseState")).intValue();
                        long purchaseTime = ((Double) map.get("purchaseTime")).longValue();
                        map.put("purchaseState", purchaseState);
                        map.put("purchaseTime", purchaseTime);
                        transaction.put("signedData", map);
                    } catch (Exception e) {
                        transaction.put("signedData", purchase.getOriginalJson());
                    }
                    transaction.put("signature", purchase.getSignature());
                    transaction.put("state", "success");
                    successTransaction.add(transaction);

                    // Each successful transaction is also handed to SendIAPReceiptToFireHose as
                    // soon as it is built.
                    SendIAPReceiptToFireHose(transaction);
                }
                break;

            // USER_CANCELED yields only a cancel set; the other three codes also have a fail
            // reason, so they produce both a cancel and a fail set.
            case BillingClient.BillingResponse.USER_CANCELED:
            case BillingClient.BillingResponse.ITEM_ALREADY_OWNED:
            case BillingClient.BillingResponse.ITEM_NOT_OWNED:
            case BillingClient.BillingResponse.ITEM_UNAVAILABLE:
                cancelTransaction = new HashSet<>();
                PurchaseTransaction pt = new PurchaseTransaction();
                pt.put("state", "cancel");
                cancelTransaction.add(pt);
                break;
        }

        // Runs for every code, not only the non-OK ones; OK, USER_CANCELED and unmapped codes
        // return null and add no fail set.
        String failReason = getFailReason(responseCode);
        if (failReason != null) {
            SendIAPFailReasonToFireHose(failReason, responseCode);
            failTransaction = new HashSet<>();
            PurchaseTransaction pft = new PurchaseTransaction();
            pft.put("code", responseCode);
            pft.put("reason", failReason);
            pft.put("state", "fail");

            Log.e(TAG, String.format("Error purchasing: %s", failReason));
            failTransaction.add(pft);
        }

        onUpdatedTransactions(successTransaction, cancelTransaction, failTransaction);
    }

    /**
     * Maps a response code to a message prefixed with the code, e.g. ERROR gives "[code] Fatal
     * error during the API action", and as a side effect stores a matching error code in
     * orderData.errorCode; unmapped codes return null and leave errorCode untouched.
     */
    private String getFailReason(int responseCode) {
        String msg = null;
        switch (responseCode) {
            case BillingClient.BillingResponse.BILLING_UNAVAILABLE:
                orderData.errorCode = "CLIENT_GOOGLE_API_VERSION_ERROR";
                msg = "Billing API version is not supported for the type requested";
                break;
            case BillingClient.BillingResponse.ITEM_UNAVAILABLE:
                orderData.errorCode = "CLIENT_GOOGLE_ITEM_ERROR";
                msg = "Requested product is not available for purchase";
                break;
            case BillingClient.BillingResponse.DEVELOPER_ERROR:
                orderData.errorCode = "CLIENT_GOOGLE_DEVELOPER_ERROR";
                msg = "Invalid arguments provided to the API";
                break;
            case BillingClient.BillingResponse.ERROR:
                orderData.errorCode = "CLIENT_GOOGLE_API_FATAL_ERROR";
                msg = "Fatal error during the API action";
                break;
            case BillingClient.BillingResponse.ITEM_ALREADY_OWNED:
                orderData.errorCode = "CLIENT_GOOGLE_ITEM_ALREADY_OWNED";
                msg = "Failure to purchase since item is already owned";
                break;
            case BillingClient.BillingResponse.ITEM_NOT_OWNED:
                orderData.errorCode = "CLIENT_GOOGLE_ITEM_NOT_OWNED";
                msg = "Failure to consume since item is not owned";
                break;
            case BillingClient.BillingResponse.SERVICE_DISCONNECTED:
                orderData.errorCode = "CLIENT_GOOGLE_CONNECT_ERROR";
                msg = "Play Store service is not connected now";
                break;
            case BillingClient.BillingResponse.SERVICE_UNAVAILABLE:
                orderData.errorCode = "CLIENT_GOOGLE_NETWORK_ERROR";
                msg = "Network connection is down";
                break;
            case BillingClient.BillingResponse.FEATURE_NOT_SUPPORTED:
                orderData.errorCode = "CLIENT_GOOGLE_API_VERSION_ERROR";
                msg = "Requested feature is not supported by Play Store on the current device";
                break;
        }
        // The bracketed code prefix is added only to mapped messages, so null still means "not a
        // failure" to callers.
        if (msg != null) {
            msg = "[" + responseCode + "] " + msg;
        }

        return msg;
    }

    /**
     * Returns orderData.orderUuid only when the transaction matches the current order, for example
     * orderData productId "gem" and orderUuid "u1" with sku "gem" and developerPayload "u1" gives
     * "u1"; any mismatch or missing value gives "default".
     */
    @Override
    protected String getOrderUuidInner(PurchaseTransaction transaction) {
        try {
            String orderProductId = orderData.productId;
            if(StringUtils.isBlank(orderProductId)) {
                return "default";
            }

            String orderUuid = orderData.orderUuid;
            if(StringUtils.isBlank(orderUuid)) {
                return "default";
            }

            // signedData is a map only when onPurchasesUpdated parsed the JSON; the raw-string
            // fallback ends the match here.
            Map<String, Object> signedData = null;
            if(transaction.containsKey("signedData")) {
                if(transaction.get("signedData") instanceof  Map) {
                    signedData = (Map<String, Object>)transaction.get("signedData");
                } else if(transaction.get("signedData") instanceof String) {
                    return "default";
                }
                
                if(signedData == null) {
                    return "default";
                }
            }

            String sku = null;
            if(transaction.containsKey("sku")) {
                sku = String.valueOf(transaction.get("sku"));
            }

            if(StringUtils.isBlank(sku)) {
                return "default";
            }

            // The order uuid is matched against the developerPayload field of the signed data,
            // which FirePurchaseToStore can set when launching the flow.
            String developerPayload = null;
            if(signedData.containsKey("developerPayload")) {
                developerPayload = String.valueOf(signedData.get("developerPayload"));
            }
            if(StringUtils.isBlank(developerPayload)) {
                return "default";
            }

            if(StringUtils.equals(orderProductId, sku) && StringUtils.equals(orderUuid, developerPayload)) {
                return orderUuid;
            }
        } catch (Exception e) {
        }

        // Also reached after the catch above, so any exception, including one from a failed cast,
        // counts as no match.
        return "default";
    }

    /**
     * Delegates with a null payload, which the overload treats as blank and so sends no developer
     * payload.
     */
    @Override
    protected void FirePurchaseToStore(final String productId) {
        this.FirePurchaseToStore(productId, null);
    }

    /**
     * Launches the store purchase screen on the associated activity; the outcome of the purchase
     * itself arrives later in onPurchasesUpdated, while this method handles only launch failures.
     */
    @Override
    protected void FirePurchaseToStore(final String productId, final String developerPayload) {
        executeServiceRequest(new LeakLessRunnable(this) {
            @Override
            public void run() {
                GooglePurchaseServiceV2 service = (GooglePurchaseServiceV2) thisService.get();
                if (service == null || service.mBillingClient == null) {
                    return;
                }

                BillingFlowParams flowParams;
                // StringUtils.isBlank covers both null and whitespace-only payloads, so neither is
                // sent to the store.
                if (StringUtils.isBlank(developerPayload)) {
                    flowParams = BillingFlowParams.newBuilder()
                            .setSku(productId)
                            .setType(BillingClient.SkuType.INAPP)
                            .build();
                    Log.d(TAG, "build BillingFlowParams without developerPayload");
                } else {
                    flowParams = BillingFlowParams.newBuilder()
                            .setSku(productId)
                            .setDeveloperPayload(developerPayload)
                            .setType(BillingClient.SkuType.INAPP)
                            .build();
                    Log.d(TAG, "build BillingFlowParams wit developerPayload :" + developerPayload);
                }

                int responseCode = service.mBillingClient.launchBillingFlow(service.mAssociatedActivity, flowParams);
                // Zero is treated as OK, per the inline note; any other launch code is handled
                // below.
                if(responseCode != 0) { //NOT OK
                    if (responseCode == BillingClient.BillingResponse.ITEM_ALREADY_OWNED) {
                        Log.e(TAG, "Error purchasing: Item already owned");
                        // An item that is already owned is recovered by re-reading owned purchases
                        // instead of failing the order.
                        StartPendingOrderInner();
                    } else {
                        LogWrapper.getInstance().sendAWSKinesisFireHoseForError("responseCode : " + responseCode + " , firePurchaseToStore", "inApp response code");
                        try {
                            // For a code getFailReason does not map, the reason becomes
                            // "null#FirePurchaseToStore" through string concatenation; the suffix
                            // marks where the failure came from.
                            String failReason = getFailReason(responseCode);
                            PurchaseTransaction failTransaction = new PurchaseTransaction();
                            failTransaction.put("reason", failReason + "#FirePurchaseToStore");
                            FailOrderNotPostResult(failTransaction);
                        } catch (Exception e) {
                            Log.d(TAG, "FirePurchaseToStore.FailOrder:" + e.toString());
                        }
                    }
                }
            }
        });
    }

    /**
     * Consumes the purchase by its token; a transaction without a token is skipped without any
     * report, and a successful consume triggers nothing here.
     */
    @Override
    protected void FirePurchaseConsumption(final PurchaseTransaction purchase) {
        final String purchaseToken = (String)purchase.get("token");
        if(purchaseToken != null) {
            executeServiceRequest(new LeakLessRunnable(this) {
                @Override
                public void run() {
                    GooglePurchaseServiceV2 service = (GooglePurchaseServiceV2) thisService.get();
                    if (service == null || service.mBillingClient == null) {
                        return;
                    }

                    service.mBillingClient.consumeAsync(purchaseToken, new ConsumeResponseListener() {
                        @Override
                        public void onConsumeResponse(int responseCode, String purchaseToken) {
                            // On failure the reason is written into the caller's own transaction
                            // object before it is passed to FailOrderNotPostResult.
                            if(responseCode != 0) { //NOT OK
                                LogWrapper.getInstance().sendAWSKinesisFireHoseForError("responseCode : " + responseCode + ", purchaseToken : " + purchaseToken , "inApp consume error");
                                try {
                                    String failReason = getFailReason(responseCode);
                                    purchase.put("reason", failReason + "#FirePurchaseConsumption");
                                    FailOrderNotPostResult(purchase);
                                } catch (Exception e) {
                                    Log.d(TAG, "FirePurchaseConsumption.FailOrder:" + e.toString());
                                }
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * A ready client runs the request synchronously on the calling thread; otherwise it runs later
     * from the setup callback, or never if setup does not return OK.
     */
    private void executeServiceRequest(Runnable runnable) {
        if (mBillingClient != null && mBillingClient.isReady()) {
            runnable.run();
        } else {
            // When the client is null, startServiceConnection returns at once and the request is
            // dropped.
            startServiceConnection(runnable);
        }
    }

    private void startServiceConnection(final Runnable executeOnSuccess) {
        if (mBillingClient == null) {
            return;
        }

        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@BillingClient.BillingResponse int billingResponseCode) {
                Log.d(TAG, "Setup finished. Response code: " + billingResponseCode);

                // Only an OK setup runs the pending request; on other codes it is discarded.
                if (billingResponseCode == BillingClient.BillingResponse.OK) {
                    if (executeOnSuccess != null) {
                        executeOnSuccess.run();
                    }
                } else if(isPurchasing) {
                    // A failed setup is reported only while a purchase is in progress, shown as a
                    // cancel so the waiting flow ends, with an added dialog when billing is
                    // unavailable.
                    if (billingResponseCode == BillingClient.BillingResponse.BILLING_UNAVAILABLE) {
                        try {
                            DDCustomDialog dialog = new DDCustomDialog(mAssociatedActivity);
                            dialog.setTitle("Purchase Error");
                            dialog.setMessage("It looks like you are logged out of your Google Account. To make purchases, please log in to your Device Settings.");
                            dialog.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // inform purchase cancelled when Billing connection refused
                    Set<PurchaseTransaction> cancelTransaction = new HashSet<>();
                    PurchaseTransaction pt = new PurchaseTransaction();
                    pt.put("state", "cancel");
                    cancelTransaction.add(pt);
                    onUpdatedTransactions(null, cancelTransaction, null);
                }
            }

            // Nothing reconnects here; the next executeServiceRequest sees a client that is not
            // ready and starts a new connection.
            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    /**
     * endConnection is called only on a ready client.
     */
    private void stopServiceConnection() {
        if (mBillingClient != null && mBillingClient.isReady()) {
            mBillingClient.endConnection();
        }
    }

    /**
     * Parses the signed JSON and appends "error" to one field's text, e.g. value "A1" under key
     * becomes "A1error", storing the map as signedData.
     */
    private void modErrorSignedData(Purchase purchase, PurchaseTransaction transaction, String key) {
        try {
            String purchaseJson = purchase.getOriginalJson();
            Gson gsonForSignedData = new GsonBuilder().disableHtmlEscaping().create();
            Type mapType = new TypeToken<Map<String, Object>>() {}.getType();
            Map<String, Object> map = gsonForSignedData.fromJson(purchaseJson, mapType);
            map.put(key, map.get(key).toString() + "error");
            transaction.put("signedData", map);
        } catch (Exception e) {
            // A missing key or unparsable JSON stores the original JSON string instead.
            transaction.put("signedData", purchase.getOriginalJson());
        }
    }
}
