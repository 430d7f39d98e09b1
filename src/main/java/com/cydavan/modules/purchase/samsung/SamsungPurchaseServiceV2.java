package com.cydavan.modules.purchase.samsung;

import android.app.Activity;

import com.cydavan.modules.purchase.PurchaseServiceV2;
import com.cydavan.modules.purchase.PurchaseTransaction;
import com.cydavan.modules.utils.StringUtils;
import com.samsung.android.sdk.iap.lib.helper.SamsungIapHelper;
import com.samsung.android.sdk.iap.lib.listener.OnGetItemListener;
import com.samsung.android.sdk.iap.lib.listener.OnPaymentListener;
import com.samsung.android.sdk.iap.lib.vo.ErrorVo;
import com.samsung.android.sdk.iap.lib.vo.ItemVo;
import com.samsung.android.sdk.iap.lib.vo.PurchaseVo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Samsung IAP service for PurchaseServiceV2. It maps payment outcomes into purchased, cancelled
 * and failed sets, and native error codes onto orderData.
 */
public class SamsungPurchaseServiceV2 extends PurchaseServiceV2 implements OnGetItemListener, OnPaymentListener {
    private static final int UNKNOWN = Integer.MIN_VALUE;

    // Class variables
    private SamsungIapHelper mSamsungProxy = null;
    private int mServiceMode = UNKNOWN;

    /**
     * The listener is handed to SamsungIapHelper with each request, so activation only sets the
     * flag.
     */
    @Override
    public void Activate() {
        //For Samsung we don't set up the listener
        isActive = true;
    }

    @Override
    protected void onActivityAssociated(Activity activity) {
        mSamsungProxy = SamsungIapHelper.getInstance(activity, getServiceMode());
    }

    @Override
    protected void onActivityDisassociated(Activity activity) {
        mSamsungProxy = null;
    }

    /**
     * Fixes the mode to 0 on the first call, and later calls return that same value.
     */
    private int getServiceMode() {
        if (UNKNOWN == mServiceMode) {
            mServiceMode = 0;
        }

        return mServiceMode;
    }

    @Override
    protected void FirePurchaseToStore(String productId) {
        FirePurchaseToStore(productId, null);
    }

    @Override
    protected void FirePurchaseToStore(String productId, String oldProductId) {
       // Needs an associated activity, because the helper is null otherwise. oldProductId is
       // ignored.
       mSamsungProxy.startPayment(productId, true, this);
    }

    @Override
    protected void FirePurchaseConsumption(PurchaseTransaction purchaseTransaction) {

    }

    @Override
    protected String getOrderUuidInner(PurchaseTransaction purchaseTransaction){
        String orderUuid = "default";
        String purchaseSku = orderData.productId;

        if (StringUtils.isBlank(purchaseSku))
            return orderUuid;

        //Get the Transaction's SKU
        String transactionSku = null;
        // String.valueOf turns a null value into the text "null". A present but null sku therefore
        // passes the blank check and is compared as "null".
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
    public void onGetItem(ErrorVo errorVo, ArrayList<ItemVo> arrayList) {

    }

    @Override
    public void onPayment(ErrorVo errorVo, PurchaseVo purchaseVo) {
        int step = 2; // NOTE assume failure

        // Error code 0 with a purchase gives step 0 (purchased). Code 0 without a purchase, or
        // code 1, gives step 1 (cancelled). A null errorVo or any other code gives step 2 (failed,
        // then forced to cancelled).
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
                    // Line breaks are stripped from the purchase id before it is stored.
                    transaction.put("purchaseId", purchaseVo.getPurchaseId().replace("\n", ""));
                    transaction.put("sku", purchaseVo.getItemId());
                    transaction.put("state", "success");
                    purchased.add(transaction);

                    //Send to reporting Fire Hoses
                    SendIAPReceiptToFireHose(transaction);
                }
                break;
            // Nothing is built here; the cancel marker added below is this case's only output.
            case 1:
                // Step 2: User error, where we finish the transaction
                break;
            default:
                // Step 3: Some error with the transaction, such as a user already owning the item
                if (null != errorVo) {
                    failed = new HashSet<>();
                    PurchaseTransaction transaction = new PurchaseTransaction();
                    transaction.put("code", errorVo.getErrorCode());
                    // The reason carries the native code in brackets. For example, code -1003
                    // gives "[-1003] " followed by the SDK error string.
                    transaction.put("reason", "[" + errorVo.getErrorCode() +"] " + errorVo.getErrorString());
                    transaction.put("state", "fail");
                    failed.add(transaction);
                    SetErrorCode(errorVo.getErrorCode());

                    //Send to reporting Fire Hoses
                    SendIAPFailReasonToFireHose(errorVo.getErrorString(), errorVo.getErrorCode());
                }

                // NOTE - We need to cancel all failed transactions. Since this block
                // encapsulates all failure cases, including purchase criterion failures,
                // we must cancel the transaction in this block
                step = 1; // NOTE force finish transaction for any failure
                break;
        }

        // Reached from step 1 or from any failure, so every non-success callback carries a
        // cancelled set with one "cancel" state transaction.
        if (1 == step) {
            // NOTE a cancelled transaction is a completed transaction
            cancelled = new HashSet<>();
            PurchaseTransaction transaction = new PurchaseTransaction();
            transaction.put("state", "cancel");
            cancelled.add(transaction);
        }

        //Call super's callback
        super.onUpdatedTransactions(purchased, cancelled, failed);
    }

    /**
     * Maps Samsung error codes onto orderData.errorCode. For example, -1003 becomes
     * CLIENT_SAMSUNG_ITEM_ALREADY_OWNED. Codes not listed, and 0, leave the existing value
     * unchanged.
     */
    private void SetErrorCode(int nativeCode){

        switch (nativeCode){
            case -1013:
            case -1012:
                orderData.errorCode = "CLIENT_SAMSUNG_COUNTRY_ERROR";
                break;
            case -1011:
            case -1008:
            case -1006:
            case -1010:
            case -1009:
                orderData.errorCode = "CLIENT_SAMSUNG_NETWORK_ERROR";
                break;
            case -1007:
            case -1005:
                orderData.errorCode = "CLIENT_SAMSUNG_ITEM_ERROR";
                break;
            case -1004:
                orderData.errorCode = "CLIENT_SAMSUNG_INVALID_PARAM";
                break;
            case -1000:
                orderData.errorCode = "CLIENT_SAMSUNG_INIT_ERROR";
                break;
            case -1001:
                orderData.errorCode = "CLIENT_SAMSUNG_NEED_UPGRADE";
                break;
            case -1002:
                orderData.errorCode = "CLIENT_SAMSUNG_COMMON_ERROR";
                break;
            case -1003:
                orderData.errorCode = "CLIENT_SAMSUNG_ITEM_ALREADY_OWNED";
                break;
            case 0:
                break;
        }
    }

    @Override
    public void StartPendingOrderInner() {

    }
}
