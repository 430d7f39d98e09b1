/*
 * Drives an in-app purchase order through a backend API and a platform store, reporting each
 * outcome to a Bridge. A start call records the order in orderData and points the three
 * per-outcome callback slots at the purchase result callback. A normal order posts to the prepare
 * endpoint, stores the returned orderUuid and hands the product to the subclass's store call. The
 * subclass then feeds store results into onUpdatedTransactions, which posts success, cancel or
 * fail to the API and afterwards resets the order state. The isPurchasing, isPending and
 * isNeedCancelAll flags are shared by these steps and gate which of them run.
 */
package com.cydavan.modules.purchase;

import android.app.Activity;
import android.util.Log;

import com.cydavan.modules.Bridge;
import com.cydavan.modules.LogWrapper;
import com.cydavan.modules.datamodules.Callback;
import com.cydavan.modules.datamodules.ReadableMap;
import com.cydavan.modules.purchase.google.GooglePurchaseServiceV2;
import com.cydavan.modules.utils.AbstractHttpClientUtils;
import com.cydavan.modules.utils.AbstractHttpClientUtils.CallbackFunction;
import com.cydavan.modules.utils.HttpClientUtils;
import com.cydavan.modules.utils.PlatformHelper;
import com.cydavan.modules.utils.StringUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public abstract class PurchaseServiceV2 {

    /**
     * Static, so every instance shares one base URL, and SetApiUrl on any instance changes it for
     * all; each endpoint URL is this value with an API_ path appended.
     */
    private static String BASE_URL = "";
    private static final String TAG = "PurchaseServiceV2";

    protected final String API_PREPARE = "/v3/purchase/mobile/prepare";
    protected final String API_SUCCESS = "/v3/purchase/mobile/success";
    protected final String API_FAIL = "/v3/purchase/fail";
    protected final String API_CANCEL = "/v3/purchase/cancel";
    protected final String API_CANCEL_ALL = "/v3/purchase/cancelAll";

    protected static final String STATE_SUCCESS = "success";
    protected static final String STATE_FAIL = "fail";
    protected static final String STATE_CANCEL = "cancel";

    /**
     * One of these codes is held in cheatedPurchaseState; the shown code only stores it, starting
     * at the normal-receipt code.
     */
    protected static final String CHEAT_STATE_NORMAL_RECEIPT = "0";
    protected static final String CHEAT_STATE_INVALID_PID = "1";
    protected static final String CHEAT_STATE_INVALID_TRANSACTION_ID = "2";
    protected static final String CHEAT_STATE_INVALID_RECEIPT = "3";
    protected static final String CHEAT_STATE_EMPTY_RECEIPT = "4";

    private static final String EMPTY_RECEIPT = "empty_receipt";
    /**
     * orderUuid is reset to this value by both Init and clear, so it stays in place until a
     * prepare response supplies a real one.
     */
    protected static final String DEFAULT_ORDER_UUID = "default";

    protected String cheatedPurchaseState = CHEAT_STATE_NORMAL_RECEIPT;

    /**
     * Only one activity is held at a time; a second one cannot replace it until the first is
     * disassociated.
     */
    protected Activity mAssociatedActivity = null;

    protected Map<String, String> requestHeader = new HashMap<>();

    /**
     * The three outcome slots are filled from purchaseResultCallback when an order starts and
     * nulled once onUpdatedTransactions handles their category; a null slot makes that category's
     * transactions be skipped.
     */
    private Callback purchaseResultCallback = null;
    private Callback successResultCallback = null;
    private Callback cancelResultCallback = null;
    private Callback failResultCallback = null;

    /**
     * isPurchasing blocks a second prepare while one is in flight; isPending marks a pending
     * order; isNeedCancelAll asks for a cancel-all once a pending update has been handled.
     */
    protected boolean isPurchasing = false;
    private boolean isPending = false;
    private boolean isNeedCancelAll = false;
    protected boolean isActive = false;

    protected OrderData orderData;
    private Bridge bridge;

    public void setHttpClientUtils(AbstractHttpClientUtils httpClientUtils) {
        this.httpClient = httpClientUtils;
    }
    public AbstractHttpClientUtils getHttpClient(){
        return this.httpClient;
    }
    private AbstractHttpClientUtils httpClient;

    public void setBridge(Bridge bridge) {
        this.bridge = bridge;
    }

    /**
     * Starts with the shared HttpClientUtils instance; setHttpClientUtils can replace it, and
     * every request below goes through getHttpClient.
     */
    public PurchaseServiceV2() {
        httpClient = HttpClientUtils.getInstance();
        orderData = new OrderData();
    }

    public boolean IsActive() {
        return isActive;
    }

    /**
     * The singleton is built on first use of getInstance, with its type chosen by platform; on any
     * platform other than GOOGLE it is null, so callers of getInstance get null there.
     */
    private static class Holder {
        private static final PurchaseServiceV2 INSTANCE = createBillingService();

        private static PurchaseServiceV2 createBillingService() {
            PurchaseServiceV2 instance;
            switch (PlatformHelper.getPlatform()) {
                case GOOGLE:
                    instance = new GooglePurchaseServiceV2();
                    break;
                default:
                    Log.w(TAG, String.format("No billing service implemented for platform %s.", PlatformHelper.getPlatform()));
                    return null;
            }
            return instance;
        }
    }

    public static PurchaseServiceV2 getInstance() { return PurchaseServiceV2.Holder.INSTANCE; }

    /**
     * The first activity wins, and the subclass hook runs only on that first association.
     */
    public void associateActivity(Activity activity) {
        if (mAssociatedActivity == null) {
            mAssociatedActivity = activity;
            onActivityAssociated(activity);
        } else {
            Log.d(TAG, "Ignoring attempt to associate unexpected activity when another " +
                    "one was already.");
        }
    }

    /**
     * Matches by reference, so only the same activity object can disassociate; the subclass hook
     * runs before the field is cleared.
     */
    public void disassociateActivity(Activity activity) {
        if (mAssociatedActivity == activity) {
            onActivityDisassociated(activity);
            mAssociatedActivity = null;
        } else {
            Log.d(TAG, "Ignoring attempt to disassociate non-associated activity.");
        }
    }

    public void SetApiUrl(String url) {
        this.BASE_URL = url;
    }

    public void SetPurchaseResultCallback(Callback callback) {
        this.purchaseResultCallback = callback;
    }

    /**
     * Rebuilds the header map from scratch, so a key missing from the map drops any value it had
     * before; only the three named headers are copied, and the Authorization value is logged only
     * as "<set>" or null.
     */
    public void SetHttpRequestHeader(ReadableMap map) {

        String xhr = map.getString("X-Requested-With");
        String accept = map.getString("Accept");
        String auth = map.getString("Authorization");

        Log.d(TAG, "X-Requested-With : " + xhr);
        Log.d(TAG, "Accept : " + accept);
        Log.d(TAG, "Authorization : " + (auth != null ? "<set>" : null));

        requestHeader.clear();
        if (xhr != null)
            requestHeader.put("X-Requested-With", xhr);
        if (accept != null)
            requestHeader.put("Accept", accept);
        if (auth != null)
            requestHeader.put("Authorization", auth);

        getHttpClient().setHeader(requestHeader);
    }

    /**
     * Sets isPending but neither activates the service nor calls prepare; the subclass drives the
     * flow, and isPending lets onUpdatedTransactions accept results even when isPurchasing is
     * false.
     */
    public void StartPendingOrder(String uid, String udid, String processor, String productId, String couponId, String offerKey) {
        isPending = true;
        SetOrderData(uid, udid, processor, productId, couponId, offerKey);
        StartPendingOrderInner();
    }

    public abstract void StartPendingOrderInner();

    public void StartNormalOrder(String uid, String udid, String processor, String productId, String couponId, String offerKey) {
        isPending = false;
        // Activates the singleton from Holder, not necessarily the object this method is called
        // on.
        Holder.INSTANCE.Activate();

        SetOrderData(uid, udid, processor, productId, couponId, offerKey);
        PreparePurchase();
        // Set once PreparePurchase returns; a cancel or a consumable success response clears it
        // again.
        isNeedCancelAll = true;
    }

    /**
     * purchaseResultCallback must be set before an order starts, or all three slots become null
     * and every outcome is ignored.
     */
    protected void SetOrderData(String uid, String udid, String processor, String productId, String couponId, String offerKey) {
        ClearOrderData();
        orderData.Init(uid, udid, processor, productId, couponId, offerKey);

        // 상황에 따라 메인 콜백을 여러 곳에 세팅
        successResultCallback = purchaseResultCallback;
        cancelResultCallback = purchaseResultCallback;
        failResultCallback = purchaseResultCallback;
    }

    private void ClearOrderData() {
        orderData.clear();
    }

    protected abstract void onActivityAssociated(Activity activity);
    protected abstract void onActivityDisassociated(Activity activity);
    public abstract void Activate();

    /*
     ******************************************************************************
     * Purchase Flow Control
     ******************************************************************************
     */

    private void PreparePurchase() {
        // A second start while a prepare or store flow is active is dropped silently, but its
        // order data has already replaced the first order's.
        if (isPurchasing) {
            return;
        }

        isPurchasing = true;

        // The params map is built now, so a later change to orderData does not alter this request.
        final Map<String,String> param = orderData.GetPrepareParams();
        final String url = BASE_URL + API_PREPARE;

        getHttpClient().addRequest(url, param, "post", new CallbackFunction() {
            @Override
            public void func(int responseCode, String resp) {

                try {
                    // A non-200 answer ends the attempt and posts an empty transaction so the
                    // caller still gets a result.
                    if (responseCode != HttpURLConnection.HTTP_OK) {
                        isPurchasing = false;
                        PurchaseTransaction transaction = new PurchaseTransaction();
                        postResult(transaction);
                        return;
                    }

                    JsonParser parser = new JsonParser();
                    JsonElement respObj = parser.parse(resp);
                    // Expects a body shaped like {"data":{"orderUuid":...}}; any other shape
                    // throws and lands in the catch below, which only resets the flag and logs,
                    // with no result posted.
                    String orderUuid = respObj.getAsJsonObject().get("data").getAsJsonObject().get("orderUuid").getAsString();
                    orderData.orderUuid = orderUuid;

                    // GOOGLE passes the server's orderUuid to the store along with the product id;
                    // every other platform uses the single-argument overload.
                    switch (PlatformHelper.getPlatform()) {
                        case GOOGLE:
                            FirePurchaseToStore(param.get("productId"), orderUuid);
                            break;
                        default:
                            FirePurchaseToStore(param.get("productId"));
                            break;
                    }

                    Log.d(TAG, respObj.toString());
                } catch (Exception e) {
                    isPurchasing = false;
                    Log.d(TAG, e.toString());
                }
            }
        }, new CallbackFunction() {
            // The error path mirrors the non-200 branch: reset the flag and post an empty
            // transaction.
            @Override
            public void func(int responseCode, String message) {
                isPurchasing = false;
                PurchaseTransaction transaction = new PurchaseTransaction();
                postResult(transaction);
            }
        });
    }

    /**
     * Runnables built on this hold the service through a WeakReference, so a queued runnable does
     * not by itself keep the service reachable.
     */
    public abstract static class LeakLessRunnable implements Runnable {
        protected WeakReference<PurchaseServiceV2> thisService = null;

        protected LeakLessRunnable(PurchaseServiceV2 service)  {
            thisService = new WeakReference<PurchaseServiceV2>(service);
        }
    }

    // Apple의 경우에는 사용되지 않음
    protected abstract void FirePurchaseToStore(String pid, String orderUuid);

    protected abstract void FirePurchaseToStore(String pid);

    protected abstract void FirePurchaseConsumption(PurchaseTransaction transaction);

    /**
     * Supplies the orderUuid for successful transactions; OrderData.getOrderUuid uses it in place
     * of the stored orderUuid.
     */
    protected abstract String getOrderUuidInner (PurchaseTransaction transaction);

    /**
     * Synchronized on the service, so concurrent store updates are handled one batch at a time;
     * each set may be null to mean that category has nothing.
     */
    protected void onUpdatedTransactions(Set<PurchaseTransaction> succesfulTransactions, Set<PurchaseTransaction> canceledTransactions, Set<PurchaseTransaction> failedTransactions) {
        synchronized (this) {

            try {
                // 진행 중인 결제가 없으면 처리하지 않음
                if (!isPending && !isPurchasing) {
                    // Returning here still runs the finally block, so order data and flags are
                    // reset even when nothing is processed.
                    return;
                }

                // Each category is handled at most once per order, because its slot is nulled
                // after the loop; a later batch for the same category is skipped until
                // SetOrderData refills the slots.
                if (succesfulTransactions != null && successResultCallback != null) {
                    for (PurchaseTransaction transaction : succesfulTransactions) {
                        SuccessOrder(transaction);
                    }
                    successResultCallback = null;
                }
                if (canceledTransactions != null && cancelResultCallback != null) {
                    for (PurchaseTransaction transaction : canceledTransactions) {
                        CancelOrder(transaction);
                    }
                    cancelResultCallback = null;
                }
                if (failedTransactions != null && failResultCallback != null) {
                    for (PurchaseTransaction transaction : failedTransactions) {
                        FailOrder(transaction);
                    }
                    failResultCallback = null;
                }

                if (isPending) {
                    // An empty, non-null success set on a pending order still yields a result: an
                    // empty transaction is posted so the caller is not left waiting.
                    if (succesfulTransactions != null && succesfulTransactions.size() == 0) {
                        PurchaseTransaction dummyTransaction = new PurchaseTransaction();
                        postResult(dummyTransaction);
                    }
                    // The cancel-all runs only for pending orders and only while no cancel or
                    // consumable success has cleared the flag.
                    if (isNeedCancelAll) {
                        CancelAllOrders();
                        isNeedCancelAll = false;
                    }
                }

            } catch (Exception e) {
                Log.d(TAG, e.toString());
            } finally {
                // The request params were already built by the calls above, so clearing orderData
                // here does not change requests already handed to the HTTP client.
                ClearOrderData();
                isPurchasing = false;
                isPending = false;
            }
        }
    }

    /**
     * Serializes the whole transaction as the receipt; with HTML escaping off, characters such as
     * < and = stay as written. If serialization fails the receipt is null and is still sent.
     */
    protected void SuccessOrder(final PurchaseTransaction transaction) {
        String receiptJson = null;

        try{
            Gson gson = new GsonBuilder().disableHtmlEscaping().create();
            receiptJson = gson.toJson(transaction);
        } catch (Exception e) {
            Log.d(TAG, e.toString());
        }

        orderData.receipt = receiptJson;

        Map<String, String> params = orderData.GetSuccessParams(transaction);
        String url = BASE_URL + API_SUCCESS;

        getHttpClient().addRequest(url, params, "post", new CallbackFunction() {
            @Override
            public void func(int responseCode, String respBody) {

                // The raw server body is stored on the transaction, so whatever postResult
                // delivers carries the API response.
                transaction.put("responseResult", respBody);

                // Consumption happens only when the server accepted the receipt by the rules in
                // isConsumable; otherwise the purchase is left unconsumed but the result is still
                // posted.
                boolean consumable = isConsumable(responseCode, respBody);

                if (consumable) {
                    FirePurchaseConsumption(transaction);

                    postSuccessOrder(transaction);

                    // A consumed success means nothing is left to cancel, so a later cancel-all is
                    // skipped.
                    isNeedCancelAll = false;
                }

                postResult(transaction);
            }
        }, new CallbackFunction() {
            @Override
            public void func(int responseCode, String message) {
                // api error 시에도 유저에게 결제 결과를 전달
                postResult(transaction);
            }
        });
    }

    /**
     * Both bridge calls need setBridge to have run first; with a null bridge they throw a
     * NullPointerException.
     */
    public void postSuccessOrder(final PurchaseTransaction transaction) {
        bridge.postSuccessOrder(transaction);
    }

    public void postResult(final PurchaseTransaction transaction) {
        bridge.postResult(transaction);
    }

    /**
     * Treats a response as accepting the receipt unless it rules it out. Traces: blank body gives
     * false; 302 gives false; 400 with status "empty_receipt" or unparsable JSON gives false; 400
     * with any other status gives true; 401 gives false; 503 gives false; 200 or 404 with a body
     * gives true.
     */
    protected boolean isConsumable(int responseCode, String respBody) {
        if (StringUtils.isBlank(respBody))
            return false;

        if (responseCode >= 300 && responseCode < 400) {
            return false;
        } else if (responseCode == 400) {
            // if empty_receipt message returned -> 소비하지 않음
            try {
                JsonParser parser = new JsonParser();
                JsonElement respObj = parser.parse(respBody);
                // A 400 body without a "status" field throws here and is treated as not
                // consumable.
                String status = respObj.getAsJsonObject().get("status").getAsString();

                if (EMPTY_RECEIPT.equals(status)) {
                    return false;
                }
            } catch (Exception e) {
                Log.d(TAG, "Json Parsing Error : " + e.toString());
                return false;
            }
        } else if (responseCode == 401) {
            return false;
        } else if (responseCode >= 500){
            return false;
        }

        return true;
    }

    /**
     * The cancel request carries uid as well as udid, unlike the other order requests.
     */
    private void CancelOrder(final PurchaseTransaction transaction) {

        Map<String, String> params = orderData.GetCancelParams(transaction);
        String url = BASE_URL + API_CANCEL;

        getHttpClient().addRequest(url, params, "post", new CallbackFunction() {
            @Override
            public void func(int responseCode, String message) {
                // Only an API success clears the cancel-all request; on API error the cancel-all
                // may still be sent for a pending order.
                isNeedCancelAll = false;
                postResult(transaction);
            }
        }, new CallbackFunction() {
            @Override
            public void func(int responseCode, String message) {
                // api error 시에도 유저에게 결제 결과를 전달
                postResult(transaction);
            }
        });
    }

    /**
     * GetFailParams requires the transaction to hold a "reason" entry; without it building the
     * params throws before any request is made.
     */
    protected void FailOrder(final PurchaseTransaction transaction) {

        Map<String, String> params = orderData.GetFailParams(transaction);
        String url = BASE_URL + API_FAIL;

        getHttpClient().addRequest(url, params, "post", new CallbackFunction() {
            @Override
            public void func(int responseCode, String message) {
                postResult(transaction);
            }
        }, new CallbackFunction() {
            @Override
            public void func(int responseCode, String message) {
                // api error 시에도 유저에게 결제 결과를 전달
                postResult(transaction);
            }
        });
    }

    /**
     * Reports the failure to the API without posting anything to the bridge, for cases where the
     * caller must not be told of this transaction.
     */
    protected void FailOrderNotPostResult(final PurchaseTransaction transaction) {

        Map<String, String> params = orderData.GetFailParams(transaction);
        String url = BASE_URL + API_FAIL;

        getHttpClient().addRequest(url, params, "post", new CallbackFunction() {
            @Override
            public void func(int responseCode, String message) {

            }
        }, new CallbackFunction() {
            @Override
            public void func(int responseCode, String message) {

            }
        });
    }

    /**
     * Identifies the orders to cancel only by udid and processor, with no orderUuid.
     */
    protected void CancelAllOrders() {
        Map<String, String> params = orderData.GetCancelAllParams();
        String url = BASE_URL + API_CANCEL_ALL;

        getHttpClient().addRequest(url, params, "post", new CallbackFunction() {
            @Override
            public void func(int responseCode, String message) {
                Log.d(TAG, "cancelAll resp : "  + message);
            }
        }, new CallbackFunction() {
            @Override
            public void func(int responseCode, String message) {

            }
        });
    }

    /**
     * Sends the full transaction as JSON to the monitoring stream; a serialization or send failure
     * is only logged.
     */
    protected void SendIAPReceiptToFireHose(final PurchaseTransaction transaction) {
        try {
            Gson gson = new Gson();
            String msg = gson.toJson(transaction);
            LogWrapper.getInstance().sendAWSKinesisFireHoseForMonitoring(msg, "inApp receipt");
        } catch (Exception e) {
            Log.d(TAG, e.toString());
        }
    }

    protected void SendIAPFailReasonToFireHose(String reason, int responseCode) {
        try {
            Gson gson = new Gson();
            Map<String, Object> data = new HashMap<>();
            data.put("cause", reason);
            // The code is sent as a string, for example 404 becomes "404".
            data.put("code", responseCode + "");
            String msg = gson.toJson(data);
            LogWrapper.getInstance().sendAWSKinesisFireHoseForError(msg, "inApp fail reason");
        } catch (Exception e) {
            Log.d(TAG, e.toString());
        }
    }

    /**
     * Inner, not static, so getOrderUuid can reach the service's subclass through
     * getOrderUuidInner; a single instance is reused and reset between orders.
     */
    public class OrderData {
        public String uid;
        public String udid;
        public String processor;
        public String productId;
        public String couponId;
        public String offerKey;
        public String orderUuid;
        public String receipt;
        public String errorCode;

        private void Init(String g_uid, String g_udid, String g_processor, String g_productId, String g_couponId, String g_offerKey) {
            uid = g_uid;
            udid = g_udid;
            processor = g_processor;
            productId = g_productId;
            couponId = g_couponId;
            offerKey = g_offerKey;
            // Resets receipt, errorCode and orderUuid as well, so no value from the previous order
            // survives into a new one.
            orderUuid = DEFAULT_ORDER_UUID;
            receipt = null;
            errorCode = null;
        }

        private Map<String, String> GetPrepareParams() {

            Map<String, String> result = new HashMap<>();

            result.put("udid", udid);
            result.put("processor", processor);
            result.put("couponId", couponId);
            result.put("offerKey", offerKey);
            result.put("productId", productId);

            return result;
        }

        private Map<String, String> GetSuccessParams(PurchaseTransaction transaction) {

            Map<String, String> result = new HashMap<>();

            result.put("udid", udid);
            result.put("processor", processor);
            result.put("orderUuid", getOrderUuid(transaction));
            result.put("receipt", receipt);

            return result;
        }

        private Map<String, String> GetFailParams(PurchaseTransaction transaction) {

            Map<String, String> result = new HashMap<>();

            result.put("udid", udid);
            result.put("processor", processor);
            result.put("orderUuid", getOrderUuid(transaction));
            result.put("reason", transaction.get("reason").toString());
            result.put("errorCode", errorCode);

            return result;
        }

        private Map<String, String> GetCancelParams(PurchaseTransaction transaction) {

            Map<String, String> result = new HashMap<>();

            result.put("uid", uid);
            result.put("udid", udid);
            result.put("processor", processor);
            result.put("orderUuid", getOrderUuid(transaction));

            return result;
        }

        /**
         * Unlike the other builders it sends no orderUuid.
         */
        private Map<String, String> GetCancelAllParams() {
            Map<String, String> result = new HashMap<>();

            result.put("udid", udid);
            result.put("processor", processor);

            return result;
        }

        private void clear() {
            uid = null;
            udid = null;
            processor = null;
            productId = null;
            couponId = null;
            offerKey = null;
            orderUuid = DEFAULT_ORDER_UUID;
            receipt = null;
            errorCode = null;
        }

        /**
         * A transaction whose state is not the success constant uses the orderUuid from prepare,
         * or "default" if prepare never supplied one; a successful transaction takes its id from
         * the subclass.
         */
        private String getOrderUuid(PurchaseTransaction transaction) {
            if (transaction.get("state") != STATE_SUCCESS) {
                return orderUuid;
            } else {
                return getOrderUuidInner(transaction);
            }
        }
    }

    /*
     ******************************************************************************
     * Cheat Detection
     ******************************************************************************
     */

    public void SetCheatedPurchaseState (String cheatedPurchaseState) {
        // Only stores the code; the shown base class never reads it again.
        this.cheatedPurchaseState = cheatedPurchaseState;
    }


}
