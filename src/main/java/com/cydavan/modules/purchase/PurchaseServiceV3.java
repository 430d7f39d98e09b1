/*
 * Runs a store purchase against a backend server in phases. startNormalOrder fills the shared
 * OrderData and posts it to the prepare endpoint. The orderUuid from that response is stored, and
 * then the platform subclass is asked to contact the store: readyPurchaseToStore on Google,
 * firePurchaseToStore elsewhere. The subclass reports store results through onUpdatedTransactions,
 * which sends each success, cancel or fail transaction to its own endpoint and passes results to
 * the Bridge. The state shared by these steps is orderData, isPurchasing, isPending,
 * isNeedCancelAll and the per-outcome callbacks, and it is reset in that method's finally block.
 */
package com.cydavan.modules.purchase;

import android.app.Activity;
import android.util.Log;

import com.cydavan.modules.Bridge;
import com.cydavan.modules.DeviceCapabilities;
import com.cydavan.modules.LogWrapper;
import com.cydavan.modules.Platform;
import com.cydavan.modules.datamodules.Callback;
import com.cydavan.modules.datamodules.ReadableMap;
import com.cydavan.modules.mobileconfig.ConsumptionSkipTarget;
import com.cydavan.modules.mobileconfig.MobileConfig;
import com.cydavan.modules.purchase.amazon.AmazonPurchaseServiceV3;
import com.cydavan.modules.purchase.google.GooglePurchaseServiceV3;
import com.cydavan.modules.purchase.samsung.SamsungPurchaseServiceV3;
import com.cydavan.modules.utils.AbstractHttpClientUtils;
import com.cydavan.modules.utils.HttpClientUtils;
import com.cydavan.modules.utils.PlatformHelper;
import com.cydavan.modules.utils.StringUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public abstract class PurchaseServiceV3 {

    private static final String TAG = "PurchaseServiceV3";
    /**
     * This field is static, so setApiUrl on any instance changes it for all of them. It starts
     * empty, and every request URL is this value plus one of the API paths below, so setApiUrl
     * must run before the first request.
     */
    private static String BASE_URL = "";

    // APIのパス
    protected final String API_PREPARE = "/v4/purchase/mobile/prepare";
    protected final String API_SUCCESS = "/v4/purchase/mobile/success";
    protected final String API_FAIL = "/v4/purchase/fail";
    protected final String API_CANCEL = "/v4/purchase/cancel";
    protected final String API_CANCEL_ALL = "/v4/purchase/cancelAll";

    // responseResultにおけるイレギュラー分岐 @see isConsumable(int, String)
    protected final String EMPTY_RECEIPT = "empty_receipt";
    /**
     * isConsumable compares EMPTY_RECEIPT with the top-level "status" of a 400 response, and
     * compares DELAYED_PURCHASE with "data.order_status" of any response that passes the earlier
     * checks.
     */
    protected final String DELAYED_PURCHASE = "Delayed";

    // 成功、失敗、キャンセルの字符列定義
    protected final String STATE_SUCCESS = "success";
    protected final String STATE_CANCEL = "cancel";
    protected final String STATE_FAIL = "fail";
    /**
     * Posted when the store reports transactions while neither a normal nor a pending order is in
     * progress.
     */
    protected final String STATE_HAS_UNVERIFIED_PURCHASES = "hasUnverifiedPurchases";

    // CheatedPurchaseを表す字符列
    protected final String CHEAT_STATE_NORMAL_RECEIPT = "0";

    // OrderData
    private final String UDID = "udid";
    private final String PROCESSOR = "processor";
    private final String PRODUCT_ID = "productId";
    private final String ORDER_UUID = "orderUuid";
    protected final String PURCHASE_ID = "purchaseId";

    /**
     * Starts as the normal-receipt value "0" and is replaced only through setCheatedPurchaseState.
     */
    protected String cheatedPurchaseState = CHEAT_STATE_NORMAL_RECEIPT;
    /**
     * orderUuid holds this marker until a prepare response supplies the real value; init and clear
     * both restore it.
     */
    protected final String DEFAULT_ORDER_UUID = "default";

    /**
     * Only one activity is held at a time. associateActivity ignores a new one until the current
     * one is disassociated.
     */
    protected Activity mAssociatedActivity = null;
    /**
     * Rebuilt from scratch on each setHttpRequestHeader call and then handed to the current HTTP
     * client.
     */
    protected Map<String, String> requestHeader = new HashMap<>();
    /**
     * setOrderData copies this callback into the three per-outcome fields below.
     * onUpdatedTransactions handles a list only while its field is non-null, and sets the field to
     * null once that list is handled.
     */
    private Callback purchaseResultCallback = null;
    private Callback successResultCallback = null;
    private Callback cancelResultCallback = null;
    private Callback failResultCallback = null;
    /**
     * Set by preparePurchase and cleared on a prepare failure or at the end of
     * onUpdatedTransactions. While it is set, a second preparePurchase call returns without doing
     * anything.
     */
    protected boolean isPurchasing = false;
    /**
     * Set by startPendingOrder and cleared by startNormalOrder and by the finally block of
     * onUpdatedTransactions. It selects the pending branch there.
     */
    private boolean isPending = false;
    /**
     * Set by startNormalOrder. It is cleared by a consumable success response, by a successful
     * cancel request, or after cancelAllOrders runs in the pending branch.
     */
    private boolean isNeedCancelAll = false;
    private Bridge bridge;
    /**
     * Defaults to the shared HttpClientUtils instance and can be replaced with setHttpClientUtils.
     */
    private AbstractHttpClientUtils httpClient = HttpClientUtils.getInstance();
    private Boolean checkSkipConsumption = null;
    /**
     * A single OrderData object is reused for every order. init and clear reset it, so only one
     * order's data exists at a time.
     */
    protected OrderData orderData = new OrderData();

    /**
     * An inner, non-static class, so it can read the outer class's key constants and call the
     * abstract getOrderUuidInner and getExtraOrderData of the subclass.
     */
    public class OrderData {
        private String uid;
        private String udid;
        private String processor;
        private String productId;
        private String couponId;
        private String offerKey;
        private String orderUuid;
        /**
         * Set from outside through setErrorCode, sent only in the fail parameters, and reset to
         * null by init and clear.
         */
        private String errorCode;

        protected OrderData( ){
        }

        public String getProductId(){
            return productId;
        }

        public String getOrderUuid(){
            return orderUuid;
        }

        /**
         * A transaction whose state is "success" gets its UUID from the subclass. Any other state
         * uses the stored value. For example, a "cancel" transaction sent before prepare has
         * answered gets "default".
         */
        private String getOrderUuid(final PurchaseTransaction transaction) {
            if (!STATE_SUCCESS.equals(transaction.get("state"))) {
                return orderUuid;
            }
            return PurchaseServiceV3.this.getOrderUuidInner(transaction);
        }

        public void setOrderUuid( String orderUuid ){
            this.orderUuid = orderUuid;
        }

        public void setErrorCode( String errorCode ){
            this.errorCode = errorCode;
        }

        /**
         * Resetting orderUuid and errorCode here keeps the previous order's values from being sent
         * with the new one.
         */
        private void init(String uid, String udid, String processor, String productId, String couponId, String offerKey){
            this.uid = uid;
            this.udid = udid;
            this.processor = processor;
            this.productId = productId;
            this.couponId = couponId;
            this.offerKey = offerKey;
            this.orderUuid = DEFAULT_ORDER_UUID;
            this.errorCode = null;
        }

        /**
         * couponId and offerKey are put even when they are null, because HashMap accepts null
         * values.
         */
        private Map<String, String> getPrepareParams(){
            Map<String, String> params = new HashMap<String, String>();

            params.put(UDID, udid);
            params.put(PROCESSOR, processor);
            params.put(PRODUCT_ID, productId);
            params.put("couponId", couponId);
            params.put("offerKey", offerKey);

            return params;
        }

        private Map<String, String> getSuccessParams(final PurchaseTransaction transaction){
            Map<String, String> params = new HashMap<String, String>();
            Map<String, String> extraParams = PurchaseServiceV3.this.getExtraOrderData( transaction );
            if ( extraParams != null && !extraParams.isEmpty() ) {
                // The subclass extras go in first, so the udid, processor, orderUuid and receipt
                // keys put afterwards overwrite any extras with the same name.
                params.putAll( extraParams );
            }
            params.put(UDID, udid);
            params.put(PROCESSOR, processor);
            params.put(ORDER_UUID, getOrderUuid(transaction));

            // transactionをJSONに変換してレシートとして渡す
            Gson gson;
            String receipt = null;
            try {
                gson = new GsonBuilder().disableHtmlEscaping().create();
                receipt = gson.toJson(transaction);
            } catch ( Exception e ) {
                Log.d(TAG, e.toString() );
            }
            params.put("receipt", receipt );
            return params;
        }

        private Map<String, String> getFailParams(final PurchaseTransaction transaction){
            Map<String, String> params = new HashMap<String, String>();

            params.put(UDID, udid);
            params.put(PROCESSOR, processor);
            params.put(ORDER_UUID, getOrderUuid(transaction));
            // Requires the transaction to carry a non-null "reason" entry. If it does not, this
            // throws before any request is built.
            params.put("reason", transaction.get("reason").toString());
            params.put("errorCode", errorCode);

            return params;
        }

        private Map<String, String> getCancelParams(final PurchaseTransaction transaction){
            Map<String, String> params = new HashMap<String, String>();

            // Only the cancel request carries uid.
            params.put("uid", uid);
            params.put(UDID, udid);
            params.put(PROCESSOR, processor);
            params.put(ORDER_UUID, getOrderUuid(transaction));

            return params;
        }

        /**
         * Cancel-all identifies the orders by udid and processor alone, with no orderUuid.
         */
        private Map<String, String> getCancelAllParams(){
            Map<String, String> params = new HashMap<String, String>();

            params.put(UDID, udid);
            params.put(PROCESSOR, processor);

            return params;
        }

        private void clear() {
            uid = null;
            udid = null;
            processor = null;
            productId = null;
            couponId = null;
            offerKey = null;
            // Restores the default marker rather than null, in the same way as init.
            orderUuid = DEFAULT_ORDER_UUID;
            errorCode = null;
        }
    }

    public void setHttpClientUtils(AbstractHttpClientUtils utils){
        // setHttpRequestHeader hands headers to whichever client is current at the time, so call
        // it again after replacing the client.
        httpClient = utils;
    }

    public AbstractHttpClientUtils getHttpClient(){
        return httpClient;
    }

    public void setBridge( Bridge b ) {
        bridge = b;
    }

    /**
     * PurchaseServiceV3のInstanceを返す
     */
    static public PurchaseServiceV3 getInstance() {
        // Holder builds this value once, when Holder is first used. It is null on platforms other
        // than Google, Amazon and Samsung.
        return Holder.INSTANCE;
    }

    /**
     * RN側から渡されたactivityをこのクラスに関連付けます。
     *
     * @param activity
     */
    public void associateActivity(Activity activity) {
        if (mAssociatedActivity == null) {
            mAssociatedActivity = activity;
            onActivityAssociated(mAssociatedActivity);
        } else {
            Log.d(TAG,
                  "Ignoring attempt to associate unexpected activity when another one was already.");
        }
    }

    /**
     * Activityと結びつけたものを解除
     */
    public void disassociateActivity(Activity activity) {
        // Uses reference equality, so only the exact activity instance that was associated can
        // release it.
        if (mAssociatedActivity == activity) {
            onActivityDisassociated(mAssociatedActivity);
            mAssociatedActivity = null;
        } else {
            Log.d(TAG, "Ignoring attempt to disassociate non-associated activity.");
        }
    }

    public void setApiUrl(String url) {
        BASE_URL = url;
    }

    // purchaseの最終結果をRN側に値を渡すためのものを登録
    public void setPurchaseResultCallback(Callback callback) {
        purchaseResultCallback = callback;
    }

    public void setHttpRequestHeader(ReadableMap requestHeader) {
        String xRequestedWith = requestHeader.getString("X-Requested-With");
        String accept = requestHeader.getString("Accept");
        String authorization = requestHeader.getString("Authorization");
        Log.d( TAG, "X-Requested-With : " + xRequestedWith);
        Log.d(TAG, "Accept : " + accept);
        // The Authorization value is masked in the log. Only whether it is present is shown.
        Log.d( TAG, "Authorization : " + (authorization != null ? "***" : null));

        // Clearing first means a header missing from the new map is dropped instead of keeping its
        // old value.
        this.requestHeader.clear();
        if( xRequestedWith != null )
            this.requestHeader.put( "X-Requested-With", xRequestedWith);
        if( accept != null )
            this.requestHeader.put("Accept", accept);
        if( authorization != null )
            this.requestHeader.put("Authorization", authorization);
        getHttpClient().setHeader(this.requestHeader);
    }

    /**
     * 保留中の購入を処理する
     */
    public void startPendingOrder(String uid, String udid, String processor, String productId,
                                  String couponId, String offerKey) {
        // The pending flow never calls preparePurchase, so isPurchasing is not changed.
        // onUpdatedTransactions then takes the pending branch because of isPending.
        isPending = true;
        setOrderData(uid, udid, processor, productId, couponId, offerKey);

        startPendingOrderInner();
    }

    /**
     * Android -> Store
     */
    public void startNormalOrder(String uid, String udid, String processor, String productId,
                                 String couponId, String offerKey) {
        isPending = false;
        // Activates the singleton on this platform before the new order data is written.
        Holder.INSTANCE.activate();

        setOrderData(uid, udid, processor, productId, couponId, offerKey);
        // If a purchase is already running, preparePurchase returns at once. The order data has
        // already been overwritten by setOrderData at that point.
        preparePurchase();
        // purchase処理が失敗した場合、cancelAllを行う
        isNeedCancelAll = true;
    }

    /**
     * orderData内容のセット
     */
    protected void setOrderData(String uid, String udid, String processor, String productId,
                                String couponId, String offerKey) {
        clearOrderData();
        orderData.init(uid, udid, processor, productId, couponId, offerKey);

        // All three per-outcome fields get the same callback. If it is null, onUpdatedTransactions
        // handles none of the lists.
        successResultCallback = cancelResultCallback = failResultCallback = purchaseResultCallback;
    }

    private void clearOrderData(){
        orderData.clear();
    }

    public abstract void activate();

    /**
     * 渡されたActivityとこのクラスのインスタンスを結びつける
     *
     * @param activity
     */
    protected abstract void onActivityAssociated(Activity activity);

    protected abstract void onActivityDisassociated(Activity activity);

    /**
     * Phase1 prepareのAPIを呼び出し store側のpurchaseに接続する
     */
    public void preparePurchase() {
        if (isPurchasing) {
            return;
        }
        isPurchasing = true;
        // productId is read back from this params map when the store call is made below.
        Map<String, String> params = orderData.getPrepareParams();
        getHttpClient().sendPost(BASE_URL + this.API_PREPARE, params, (code,response) -> {
            try {
                // A non-200 response posts a transaction whose state is "fail" and stops before
                // any store call is made.
                if (code != 200) {
                    isPurchasing = false;
                    PurchaseTransaction transaction = new PurchaseTransaction();
                    transaction.put("state", STATE_FAIL);
                    postResult(transaction);
                    return;
                }

                // Expects a body of the form {"data":{"orderUuid":...}}. A parse error or a
                // missing field goes to the catch, which clears isPurchasing but posts no result.
                JsonElement json = new JsonParser().parse(response);
                JsonElement data = json.getAsJsonObject().get("data");
                setOrderDataFromPrepare(data.getAsJsonObject());
                // Google is sent to readyPurchaseToStore, and every other platform to
                // firePurchaseToStore.
                if ( PlatformHelper.getPlatform() == Platform.GOOGLE ) {
                    readyPurchaseToStore(params.get(PRODUCT_ID));
                } else {
                    firePurchaseToStore(params.get(PRODUCT_ID));
                }
            } catch (Exception e) {
                isPurchasing = false;
            }
        }, (code,response) -> {
            // The error callback posts a transaction with no "state" entry, unlike the non-200
            // path above.
            isPurchasing = false;
            PurchaseTransaction transaction = new PurchaseTransaction();
            postResult(transaction);
        });
    }

    /**
     * AndroidからStoreへ購入を要求する
     */
    abstract protected void firePurchaseToStore(String productId);

    abstract protected void readyPurchaseToStore(String productId);

    abstract public void startPendingOrderInner();

    /**
     * prepareでサーバからorderでのuuidを受け取りここでOrderDataにセットします。
     *
     * @param data
     */
    protected void setOrderDataFromPrepare(JsonObject data) {
        // Throws if orderUuid is absent. preparePurchase catches that and clears isPurchasing.
        String orderUuid = data.get(ORDER_UUID).getAsString();
        orderData.setOrderUuid(orderUuid);
    }

    /**
     * Store -> Android
     */
    protected void onUpdatedTransactions(Set<PurchaseTransaction> successList,
                                         Set<PurchaseTransaction> cancelList,
                                         Set<PurchaseTransaction> failList){
        // Holds the instance lock so that two result batches cannot interleave while they read and
        // reset the shared flags and orderData.
        synchronized (this) {
            try {
                // Outside a normal or pending order, nothing is sent to the server and the result
                // is reported only as unverified purchases.
                if (isPending || isPurchasing){
                    // 処理成功
                    if (successList != null && successResultCallback != null) {
                        for (PurchaseTransaction transaction : successList) {
                            successOrder(transaction);
                        }
                        // The field is set to null even when the list is empty, so a list in a
                        // later batch for the same order is not handled again.
                        successResultCallback = null;
                    }

                    // 処理キャンセル
                    if (cancelList != null && cancelResultCallback != null) {
                        for (PurchaseTransaction transaction : cancelList) {
                            cancelOrder(transaction);
                        }
                        cancelResultCallback = null;
                    }

                    // 処理失敗
                    if (failList != null && failResultCallback != null) {
                        for (PurchaseTransaction transaction : failList) {
                            failOrder(transaction);
                        }
                        failResultCallback = null;
                    }

                    if (isPending) {
                        // An empty success list in a pending run still posts a stateless
                        // transaction so the caller gets an answer. A null list does not.
                        if (successList != null && successList.isEmpty()) {
                            PurchaseTransaction transaction = new PurchaseTransaction();
                            postResult(transaction);
                        }
                        // Runs only in the pending branch. A flag left true by an earlier normal
                        // order that got no consumable success and no successful cancel triggers
                        // cancel-all on the next pending run.
                        if (isNeedCancelAll) {
                            // purchase処理で失敗した場合
                            cancelAllOrders();
                            isNeedCancelAll = false;
                        }
                    }
                } else {
                    PurchaseTransaction hasUnverifiedPurchasesTransaction = new PurchaseTransaction();
                    hasUnverifiedPurchasesTransaction.put("state", STATE_HAS_UNVERIFIED_PURCHASES);
                    postResult(hasUnverifiedPurchasesTransaction);
                }
            } catch (Exception e) {
                Log.d(TAG, e.toString());
            } finally {
                // Each request's parameters were built before sendPost was called, so clearing
                // here does not change requests already sent. Clearing also means the next batch
                // starts without an order.
                clearOrderData();
                isPurchasing = false;
                isPending = false;
            }
        }
    }

    /**
     * Phase2 サーバへの接続処理(レシートを渡して購入の消費)
     */
    protected abstract void firePurchaseConsumption(final PurchaseTransaction transaction);

    /**
     * トランザクションのレシートをサーバに送り、購入の成功を通知する。
     *
     * @param transaction
     */
    protected void successOrder(final PurchaseTransaction transaction){
        // A skipped transaction makes no server request and posts no result.
        if ( shouldSkipConsumption( transaction ) ) {
            return;
        }

        Map<String, String> params = orderData.getSuccessParams(transaction);

        getHttpClient().sendPost(BASE_URL + this.API_SUCCESS, params, (code,response) -> {
            // The raw server response is attached to the transaction so the posted result carries
            // it whether or not the purchase is consumed.
            transaction.put("responseResult", response);
            // The store purchase is consumed and the bridge notified only when isConsumable
            // passes. postResult runs in both cases.
            if (isConsumable(code, response)) {
                firePurchaseConsumption(transaction);
                postSuccessOrder(transaction);
                isNeedCancelAll = false;
            }
            postResult(transaction);
        }, (code,response)-> {
            postResult(transaction);
        });
    }

    public void postSuccessOrder(PurchaseTransaction transaction){
        bridge.postSuccessOrder( transaction );
    }

    public void postResult(PurchaseTransaction transaction){
        bridge.postResult( transaction );
    }

    /**
     * Checks run in order. A blank body, a 3xx, 401 or 5xx response, a 400 whose status is
     * empty_receipt, or a 400 whose body will not parse gives false. Otherwise data.order_status
     * equal to "Delayed" gives false. If data is missing or the body is not JSON, that error is
     * swallowed and the result is true. For example, 200 with {"data":{"order_status":"Delayed"}}
     * gives false, and 404 with plain text gives true.
     */
    protected boolean isConsumable(int responseCode, String response) {
        if (StringUtils.isBlank(response)) return false;
        if (300 <= responseCode && responseCode < 400) return false;
        if (responseCode == 401) return false;
        if (500 <= responseCode) return false;
        if (responseCode == 400){
            try {
                JsonElement json = new JsonParser().parse(response);
                if (EMPTY_RECEIPT.equals(json.getAsJsonObject().get("status").getAsString())) return false;
            }catch (Exception e){
                return false;
            }
        }
        try {
            JsonElement json = new JsonParser().parse(response);
            JsonElement dataJson = json.getAsJsonObject().get("data");
            if (DELAYED_PURCHASE.equals(dataJson.getAsJsonObject().get("order_status").getAsString())) return false;
        } catch (Exception e){}
        return true;
    }

    private void cancelOrder(final PurchaseTransaction transaction) {
        Map<String, String> params = orderData.getCancelParams(transaction);

        getHttpClient().sendPost(BASE_URL + this.API_CANCEL, params,
                                 (code,response) -> {
                                     // A successful cancel request means the server side is
                                     // settled, so cancel-all is no longer needed.
                                     isNeedCancelAll = false;
                                     postResult(transaction);
                                 }, (code,response) -> {
                    postResult(transaction);
                });
    }

    protected abstract String getOrderUuidInner(final PurchaseTransaction transaction);

    protected void failOrder(final PurchaseTransaction transaction) {
        Map<String, String> params = orderData.getFailParams(transaction);

        getHttpClient().sendPost(BASE_URL + this.API_FAIL, params, (code,response) -> {
            postResult(transaction);
        }, (code,response) -> {
            postResult(transaction);
        });
    }

    /**
     * Sends the same fail request as failOrder but posts nothing to the bridge, whatever the
     * response.
     */
    protected void failOrderNotPostResult(final PurchaseTransaction transaction) {
        Map<String, String> params = orderData.getFailParams(transaction);

        getHttpClient().sendPost(BASE_URL + this.API_FAIL, params, (code,response) -> {
        }, (code,response) -> {
        });
    }

    public abstract Map<String, Object> getExtraOrderData();

    protected abstract Map<String, String> getExtraOrderData(final PurchaseTransaction transaction);

    /**
     * サーバサイドでオーダーを全て取り消すための処理
     */
    protected void cancelAllOrders(){
        Map<String, String> params = orderData.getCancelAllParams();

        // Both callbacks only log the response. Neither changes state or posts a result.
        getHttpClient().sendPost(BASE_URL + this.API_CANCEL_ALL, params, (code,response) ->
                                         android.util.Log.d( TAG, "cancelAll resp : " + response),
                                 (code,response) -> {
                                     android.util.Log.d( TAG, "Failed!! cancelAll resp : " + response);
                                 });
    }

    /**
     * レシートのログをFireHoseに送る
     */
    protected void sendIAPReceiptToFireHose(PurchaseTransaction transaction) {
        try {
            Gson gson = new Gson();
            String str = gson.toJson(transaction);
            LogWrapper.getInstance().sendAWSKinesisFireHoseForMonitoring(str, "PurchaseServiceV3.sendIAPReceiptToFireHose");
        } catch (Exception e){
            Log.d(TAG, e.toString());
        }
    }

    protected void sendIAPFailReasonToFireHose(String reason, int responseCode) {
        try {
            // Builds a map of the form {"cause":reason,"code":"500"}, with the code converted to a
            // string.
            HashMap<String, String> log = new HashMap<>();
            log.put("cause", reason);
            log.put("code", responseCode + "");
            Gson gson = new Gson();
            String str = gson.toJson(log);
            LogWrapper.getInstance().sendAWSKinesisFireHoseForError(str, "PurchaseServiceV3.sendIAPFailReasonToFireHose");
        } catch (Exception e) {
            Log.d(TAG, e.toString());
        }
    }

    public abstract static class LeakLessRunnable implements Runnable {
        /**
         * Holds the service only weakly, so a queued runnable does not keep the service reachable.
         * Subclasses must check get() for null before using it.
         */
        protected WeakReference<PurchaseServiceV3> thisService = null;

        protected LeakLessRunnable(PurchaseServiceV3 s) {
            thisService = new WeakReference<PurchaseServiceV3>(s);
        }

    }
    public void setCheatedPurchaseState(String purchaseState) {
        // 不正購入判定の状態をセット
        this.cheatedPurchaseState = purchaseState;
    }

    /**
     * 消費処理に戻さないPurchaseIDがあれば判定して消費処理を行わないようにするメソッド
     *
     * @param transaction
     * @return true: スキップするPurchaseId false:スキップしないPurchaseId
     */
    protected boolean shouldSkipConsumption(PurchaseTransaction transaction) {

        // A null transaction is never skipped.
        if(transaction == null) {
            return false;
        }

        // Declared outside the try so the error log below can include it. It stays empty if the
        // failure happens before assignment.
        String purchaseId = "";
        try {
            // The UDID comes from the cached device capabilities, not from orderData, so the check
            // works even after orderData is cleared.
            String udid = DeviceCapabilities.getInstance().getCachedCapabilities().get("UDID").toString();
            // String.valueOf on a missing entry gives the text "null", which is then matched like
            // any other ID.
            purchaseId = String.valueOf(transaction.get(PURCHASE_ID));

            ArrayList<ConsumptionSkipTarget> consumptionSkipTargetList = MobileConfig.getInstance()
                    .getConfigJsonData().getConsumptionSkipTargetList();
            if(consumptionSkipTargetList != null) {
                for(ConsumptionSkipTarget consumptionSkipTarget : consumptionSkipTargetList) {
                    // The first matching target stops the search. Any exception, such as a missing
                    // UDID or config, is logged and gives false, so the consumption goes ahead.
                    if(consumptionSkipTarget.isMatch(udid, purchaseId)) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            LogWrapper.getInstance().sendAWSKinesisFireHoseForError(
                    "Exception! purchaseId = " + purchaseId + ", msg = " + e.toString(),
                    "PurchaseServiceV3.shouldSkipConsumption");
        }
        return false;
    }

    private static class Holder {
        /**
         * The holder-class idiom builds the instance once, when Holder is first loaded by
         * getInstance.
         */
        private static final PurchaseServiceV3 INSTANCE = createBillingService();

        private static PurchaseServiceV3 createBillingService() {
            PurchaseServiceV3 purchaseService = null;
            switch ( PlatformHelper.getPlatform() ){
            case GOOGLE:
                purchaseService = new GooglePurchaseServiceV3();
                break;
            case AMAZON:
                purchaseService = new AmazonPurchaseServiceV3();
                break;
            case SAMSUNG:
                purchaseService = new SamsungPurchaseServiceV3();
                break;
            default:
            // Unsupported platforms leave the instance null.
            Log.d(TAG, "No billing service implemented for platform " + PlatformHelper.getPlatform());
                break;
            }
            return purchaseService;
        }
    }
}
