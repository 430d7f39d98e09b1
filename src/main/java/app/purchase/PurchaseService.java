/*
 * Reports in-app purchase outcomes to a backend over HTTP and passes results to a bridge callback.
 * Store-specific work is left to subclasses, and ServiceHolder picks one subclass once.
 * startPurchase fills the shared RequestParams and arms the three listeners. flushPurchases then
 * holds the object's lock while it posts success, cancel and fail requests for the sets it is
 * given, and afterwards wipes params and clears the busy and verifying flags. Each request body is
 * built from params when the request is made, so params must be filled before a flush. Results
 * reach the bridge through notifyResult.
 */
package app.purchase;

import app.bridge.DoubledownBridge;
import com.cydavan.MainActivity;
import com.cydavan.modules.AppLogger;
import com.cydavan.modules.DeviceCapabilities;
import com.cydavan.modules.mobileconfig.MobileConfig;
import com.cydavan.modules.mobileconfig.ConsumptionSkipTarget;
import com.cydavan.modules.purchase.google.GooglePurchaseServiceV3;
import com.cydavan.modules.utils.HttpClient;
import com.cydavan.modules.utils.SystemUtils;
import com.cydavan.modules.datamodules.Callback;
import com.cydavan.modules.datamodules.WritableMap;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import netutil.CommonUtils;
import storeone.StoreOnePurchaseService;
import storetwo.StoreTwoPurchaseService;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public abstract class PurchaseService {
    public MainActivity activity = null;
    public final HashMap extras = new HashMap();
    public Callback baseListener = null;
    public Callback successListener = null;
    public Callback cancelListener = null;
    public Callback failListener = null;
    /**
     * busy and verifying decide in flushPurchases whether queued purchases are posted or the
     * bridge is only told they are unverified; the finally block of every flush clears both.
     */
    public boolean busy = false;
    public boolean verifying = false;
    /**
     * Acted on only during a flush where verifying is true; in any other flush it stays set for a
     * later one.
     */
    public boolean cancelAllPending = false;
    public final HttpClient httpClient = HttpClient.SingletonHolder.INSTANCE;
    /**
     * Static, so one prefix serves every endpoint of all service instances; each request reads it
     * at the moment it is built.
     */
    public static String baseUrl = "";
    public DoubledownBridge bridge;
    /**
     * One mutable parameter set shared by every request this service sends; startPurchase
     * overwrites it and resetParams clears it, so two purchases in flight at once would share
     * these values.
     */
    public final RequestParams params = new RequestParams();

    /**
     * Non-static inner class so that resolveOrderUuid can reach the enclosing service's
     * getOrderUuid.
     */
    public final class RequestParams {
        public String errorCode;
        public String orderUuid;
        public String packageName;
        public String productId;
        public String processor;
        public String purchaseToken;
        public String uid;
        public String udid;

        /**
         * Builds the body for the fail endpoint and omits uid. purchaseData needs a non-null
         * "reason" value, because toString() is called on it with no catch here; getClass() throws
         * at once if requestParams is null.
         */
        public static HashMap buildFailParams(RequestParams requestParams, PurchaseData purchaseData) {
            requestParams.getClass();
            HashMap hashMap = new HashMap();
            hashMap.put("udid", requestParams.udid);
            hashMap.put("processor", requestParams.processor);
            hashMap.put("orderUuid", requestParams.resolveOrderUuid(purchaseData));
            hashMap.put("reason", purchaseData.get("reason").toString());
            hashMap.put("errorCode", requestParams.errorCode);
            return hashMap;
        }

        /**
         * For a success-state purchase the UUID comes from the store subclass's getOrderUuid; in
         * every other state it comes from params, which holds "default" until updateOrderUuid
         * replaces it.
         */
        public final String resolveOrderUuid(PurchaseData purchaseData) {
            if (purchaseData.get("state") != "success") {
                return this.orderUuid;
            }
            return PurchaseService.this.getOrderUuid(purchaseData);
        }
    }

    /**
     * Sends the failure to AppLogger.sendError as JSON, and string concatenation turns the code
     * into text, so 402 goes out as "402". Any exception is caught and dropped, so the caller
     * never sees a logging failure.
     */
    public static void reportFailReason(int code, String cause) {
        try {
            HashMap hashMap = new HashMap();
            hashMap.put("cause", cause);
            hashMap.put("code", "" + code);
            AppLogger.getInstance().sendError(new Gson().toJson(hashMap), "PurchaseServiceV3.sendIAPFailReasonToFireHose");
        } catch (Exception e) {
            e.toString();
        }
    }

    /**
     * Serializes the whole purchase map with Gson for the info log, and drops any exception the
     * same way reportFailReason does.
     */
    public static void reportReceipt(PurchaseData purchaseData) {
        try {
            AppLogger.getInstance().sendInfo(new Gson().toJson(purchaseData), "PurchaseServiceV3.sendIAPReceiptToFireHose");
        } catch (Exception e) {
            e.toString();
        }
    }

    public abstract void attachActivity(MainActivity activity);

    /**
     * Posts only udid and processor, with no-op callbacks, so the outcome is never observed;
     * flushPurchases calls this when cancelAllPending is set during verification.
     */
    public final void cancelAll() {
        RequestParams requestParams = this.params;
        requestParams.getClass();
        HashMap hashMap = new HashMap();
        hashMap.put("udid", requestParams.udid);
        hashMap.put("processor", requestParams.processor);
        String url = baseUrl + "/v4/purchase/cancelAll";
        this.httpClient.postRequest(url, hashMap, new NoOpCallback(0), new NoOpCallback(0));
    }

    /**
     * Asks the server to cancel one order. FpsSwitchListener gets the success response and
     * PurchaseFailCallback the failure, both holding this purchase.
     */
    public final void cancelPurchase(final PurchaseData purchaseData) {
        RequestParams requestParams = this.params;
        requestParams.getClass();
        HashMap hashMap = new HashMap();
        hashMap.put("uid", requestParams.uid);
        hashMap.put("udid", requestParams.udid);
        hashMap.put("processor", requestParams.processor);
        hashMap.put("orderUuid", requestParams.resolveOrderUuid(purchaseData));
        String url = baseUrl + "/v4/purchase/cancel";
        this.httpClient.postRequest(url, hashMap, new FpsSwitchListener(this, purchaseData), new PurchaseFailCallback(this, purchaseData));
    }

    public abstract void connect();

    public abstract void disconnect();

    public abstract Map<String, String> getPurchaseExtras(PurchaseData purchaseData);

    public abstract String getOrderUuid(PurchaseData purchaseData);

    public abstract void onError(String message);

    public abstract void onMessage(String message);

    public abstract void onPurchaseUpdated(PurchaseData purchaseData);

    /**
     * Unlike reportFailureQuietly, the server's answer reaches PurchaseFailCallback along with
     * this purchase.
     */
    public final void reportFailure(PurchaseData purchaseData) {
        HashMap hashMap = RequestParams.buildFailParams(this.params, purchaseData);
        String url = baseUrl + "/v4/purchase/fail";
        this.httpClient.postRequest(url, hashMap, new PurchaseFailCallback(this, purchaseData), new PurchaseFailCallback(this, purchaseData));
    }

    // Reports the failure without reacting to the server's answer.
    public final void reportFailureQuietly(PurchaseData purchaseData) {
        HashMap hashMap = RequestParams.buildFailParams(this.params, purchaseData);
        String url = baseUrl + "/v4/purchase/fail";
        this.httpClient.postRequest(url, hashMap, new NoOpCallback(0), new NoOpCallback(0));
    }

    public abstract void restore();

    // Picks the store implementation matching the installer source.
    public static final class ServiceHolder {
        /**
         * Assigned once by the static initializer on the first use of ServiceHolder; JVM class
         * initialization runs it a single time even when several threads touch the class first at
         * once.
         */
        public static final PurchaseService instance;

        static {
            // Subtracting 1 maps source 1 to 0 (GooglePurchaseServiceV3), 2 to 1
            // (StoreOnePurchaseService) and 3 to 2 (StoreTwoPurchaseService). Any other source
            // logs a warning and leaves instance null, so callers must handle a null service.
            int installerType = SystemUtils.getInstallerSource() - 1;
            PurchaseService service;
            if (installerType != 0) {
                service = null;
                if (installerType != 1) {
                    if (installerType != 2) {
                        AppLogger.warn("PurchaseService", "No billing service implemented for platform " + SystemUtils.getInstallerSource());
                    } else {
                        StoreTwoPurchaseService storeTwo = new StoreTwoPurchaseService();
                        service = storeTwo;
                        storeTwo.client = null;
                        storeTwo.passThroughParam = null;
                    }
                } else {
                    StoreOnePurchaseService storeOne = new StoreOnePurchaseService();
                    service = storeOne;
                    storeOne.client = null;
                }
            } else {
                service = new GooglePurchaseServiceV3();
            }
            instance = service;
        }
    }

    /**
     * Base Runnable that holds its service only through a WeakReference, so a queued task does not
     * keep the service reachable; subclasses must expect serviceRef.get() to return null.
     */
    public abstract static class WeakServiceTask implements Runnable {
        public WeakReference<PurchaseService> serviceRef = null;

        public WeakServiceTask(PurchaseService service) {
            serviceRef = new WeakReference<>(service);
        }
    }

    /**
     * Clears every param except orderUuid, which goes back to "default", so purchases that are not
     * in the success state still resolve a non-null UUID.
     */
    public final void resetParams() {
        RequestParams requestParams = this.params;
        requestParams.uid = null;
        requestParams.udid = null;
        requestParams.processor = null;
        requestParams.productId = null;
        requestParams.purchaseToken = null;
        requestParams.packageName = null;
        requestParams.orderUuid = "default";
        requestParams.errorCode = null;
    }

    /**
     * The lock covers the whole flush, so two flushPurchases calls cannot interleave.
     */
    public final void flushPurchases(Set successes, Set cancellations, Set failures) {
        synchronized (this) {
            try {
                try {
                    // Sets are posted only while a purchase is busy or verifying; otherwise
                    // nothing is sent and the bridge just receives a "hasUnverifiedPurchases"
                    // state.
                    if (this.verifying || this.busy) {
                        // Each listener works as a one-shot arm set by startPurchase: its set is
                        // posted and the listener is then nulled, so a later flush skips that set
                        // until startPurchase arms it again.
                        if (successes != null && this.successListener != null) {
                            Iterator it = successes.iterator();
                            while (it.hasNext()) {
                                sendSuccess((PurchaseData) it.next());
                            }
                            this.successListener = null;
                        }
                        if (cancellations != null && this.cancelListener != null) {
                            Iterator it = cancellations.iterator();
                            while (it.hasNext()) {
                                cancelPurchase((PurchaseData) it.next());
                            }
                            this.cancelListener = null;
                        }
                        if (failures != null && this.failListener != null) {
                            Iterator it = failures.iterator();
                            while (it.hasNext()) {
                                reportFailure((PurchaseData) it.next());
                            }
                            this.failListener = null;
                        }
                        // During verification a non-null but empty successes set still yields a
                        // result, an empty PurchaseData, so the bridge hears back even when
                        // nothing verified; a null set skips this.
                        if (this.verifying && successes != null && successes.isEmpty()) {
                            notifyResult(new PurchaseData());
                        }
                        if (this.verifying && this.cancelAllPending) {
                            cancelAll();
                            this.cancelAllPending = false;
                        }
                    } else {
                        PurchaseData pendingResult = new PurchaseData();
                        pendingResult.put("state", "hasUnverifiedPurchases");
                        notifyResult(pendingResult);
                    }
                } finally {
                    // Runs even when a request throws, so params and both flags never outlive a
                    // flush; requests that were already posted copied their values into their own
                    // maps first.
                    resetParams();
                    this.busy = false;
                    this.verifying = false;
                }
            } catch (Exception e) {
                e.toString();
            }
        }
    }

    /**
     * Delivers a purchase map to the bridge callback; nothing happens when the bridge's
     * purchaseResultCallback is null. bridge must be set, because getClass() sits outside the try
     * and throws on null.
     */
    public final void notifyResult(PurchaseData purchaseData) {
        DoubledownBridge bridge = this.bridge;
        bridge.getClass();
        try {
            if (bridge.purchaseResultCallback != null) {
                WritableMap result = new WritableMap();
                // purchaseState is the only entry sent as an int, so "1" becomes 1. A value that
                // does not parse, or any null value, throws inside the try, and the callback is
                // then never invoked.
                for (Map.Entry entry : purchaseData.entrySet()) {
                    if (((String) entry.getKey()).equals("purchaseState")) {
                        String key = (String) entry.getKey();
                        int parseInt = Integer.parseInt(entry.getValue().toString());
                        result.putInt(key, parseInt);
                    } else {
                        result.putString((String) entry.getKey(), entry.getValue().toString());
                    }
                }
                bridge.purchaseResultCallback.invoke(new Object[]{result});
            }
        } catch (Exception e) {
            e.toString();
        }
    }

    /**
     * Resets and then fills params for one purchase, and arms all three listeners with
     * baseListener so the next flush posts each non-null set once. If baseListener is null,
     * nothing is armed and flushes post no sets.
     */
    public final void startPurchase(String uid, String udid, String processor, String productId, String purchaseToken, String packageName) {
        resetParams();
        RequestParams requestParams = this.params;
        requestParams.uid = uid;
        requestParams.udid = udid;
        requestParams.processor = processor;
        requestParams.productId = productId;
        requestParams.purchaseToken = purchaseToken;
        requestParams.packageName = packageName;
        requestParams.orderUuid = "default";
        requestParams.errorCode = null;
        Callback listener = this.baseListener;
        this.successListener = listener;
        this.cancelListener = listener;
        this.failListener = listener;
    }

    /**
     * Saves the server-issued orderUuid that resolveOrderUuid uses for purchases not in the
     * success state. The response must hold a non-null orderUuid string, or the getAsString chain
     * throws, and nothing here catches it.
     */
    public void updateOrderUuid(JsonObject response) {
        RequestParams requestParams = this.params;
        String orderUuid = response.get("orderUuid").getAsString();
        requestParams.orderUuid = orderUuid;
    }

    /**
     * Posts a successful purchase to the mobile success endpoint unless a skip target matches it;
     * a null purchaseData skips the match check and goes straight to building the request.
     */
    public final void sendSuccess(PurchaseData purchaseData) {
        String receipt = null;
        if (purchaseData != null) {
            String purchaseId = "";
            try {
                // Purchases matching a consumption skip target are not reported.
                String udid = DeviceCapabilities.sInstance.getCachedCapabilities().get("UDID").toString();
                purchaseId = String.valueOf(purchaseData.get("purchaseId"));
                ArrayList<ConsumptionSkipTarget> consumptionSkipTargetList = MobileConfig.MobileConfigHolder.instance.configData.getConsumptionSkipTargetList();
                if (consumptionSkipTargetList != null) {
                    Iterator<ConsumptionSkipTarget> it = consumptionSkipTargetList.iterator();
                    while (true) {
                        if (it.hasNext()) {
                            if (it.next().isMatch(udid, purchaseId)) {
                                return;
                            }
                        } else {
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                // If the skip check itself fails, for example because the cached UDID capability
                // is missing, the error is logged and the purchase is then reported anyway.
                StringBuilder message = new StringBuilder("Exception! purchaseId = ").append(purchaseId).append(", msg = ");
                message.append(e.toString());
                AppLogger.getInstance().sendError(message.toString(), "PurchaseServiceV3.shouldSkipConsumption");
            }
        }
        RequestParams requestParams = this.params;
        requestParams.getClass();
        HashMap hashMap = new HashMap();
        // Subclass extras go in first, so the udid, processor and orderUuid set below replace any
        // extra that uses the same key.
        Map<String, String> purchaseExtras = PurchaseService.this.getPurchaseExtras(purchaseData);
        if (purchaseExtras != null && !purchaseExtras.isEmpty()) {
            hashMap.putAll(purchaseExtras);
        }
        hashMap.put("udid", requestParams.udid);
        hashMap.put("processor", requestParams.processor);
        hashMap.put("orderUuid", requestParams.resolveOrderUuid(purchaseData));
        try {
            // HTML escaping is off, so characters such as < and = stay literal in the receipt
            // JSON; if serialization throws, receipt stays null and is still sent.
            receipt = new GsonBuilder().disableHtmlEscaping().create().toJson(purchaseData);
        } catch (Exception e) {
            e.toString();
        }
        hashMap.put("receipt", receipt);
        String url = baseUrl + "/v4/purchase/mobile/success";
        // MobileSuccessCallback handles a successful response and PurchaseFailCallback a failed
        // request; both are given this purchase.
        this.httpClient.postRequest(url, hashMap, new MobileSuccessCallback(this, purchaseData), new PurchaseFailCallback(this, purchaseData));
    }
}
