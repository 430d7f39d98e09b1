package com.cydavan.modules.purchase.samsung;

import android.app.Activity;

import com.cydavan.modules.purchase.PurchaseServiceV3;
import com.cydavan.modules.purchase.PurchaseTransaction;
import com.cydavan.modules.utils.StringUtils;
import com.samsung.android.sdk.iap.lib.helper.IapHelper;
import com.samsung.android.sdk.iap.lib.listener.OnConsumePurchasedItemsListener;
import com.samsung.android.sdk.iap.lib.listener.OnGetOwnedListListener;
import com.samsung.android.sdk.iap.lib.listener.OnGetProductsDetailsListener;
import com.samsung.android.sdk.iap.lib.listener.OnPaymentListener;
import com.samsung.android.sdk.iap.lib.vo.ConsumeVo;
import com.samsung.android.sdk.iap.lib.vo.ErrorVo;
import com.samsung.android.sdk.iap.lib.vo.OwnedProductVo;
import com.samsung.android.sdk.iap.lib.vo.ProductVo;
import com.samsung.android.sdk.iap.lib.vo.PurchaseVo;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Bridges Samsung IAP callbacks to the shared purchase flow. A purchase is accepted only when its
 * pass-through value matches the one generated for this association.
 */
public class SamsungPurchaseServiceV3 extends PurchaseServiceV3 implements OnGetProductsDetailsListener, OnPaymentListener, OnConsumePurchasedItemsListener, OnGetOwnedListListener {

    private static final String TAG = "SamsungPurchaseService3";

    /**
     * Equal to Integer.MIN_VALUE. It only needs to differ from the 0 and 1 codes below so that the
     * switch falls into its default branch.
     */
    private final static int UNKNOWN = 0x80000000;

    private IapHelper mSamsungProxy = null;
    private String mPassThroughParam = null;

    @Override
    protected void onActivityAssociated(Activity activity) {
        //Register the listener and then see what purchases you have open that have not been fulfilled
        mSamsungProxy = IapHelper.getInstance(activity);
        // A new value is made on each association, so a payment started before re-association
        // fails the check in onPayment.
        mPassThroughParam = generatePassThroughParam();
        // Consumable items still owned from earlier purchases are consumed in onGetOwnedProducts.
        mSamsungProxy.getOwnedList("all", this);
    }

    @Override
    protected void onActivityDisassociated(Activity activity) {
        mSamsungProxy = null;
    }

    @Override
    public void activate() {

    }

    @Override
    protected void readyPurchaseToStore(String sku) {
    }

    /**
     * Requires an associated activity, since mSamsungProxy is cleared on disassociation.
     */
    @Override
    protected void firePurchaseToStore(String sku) {
        mSamsungProxy.startPayment(sku, mPassThroughParam, this);
    }

    @Override
    protected void firePurchaseConsumption(PurchaseTransaction transaction) {
    }
    @Override
    protected String getOrderUuidInner(PurchaseTransaction purchaseTransaction) {
        String productId;
        if (!StringUtils.isBlank(productId = orderData.getProductId())) {
            String sku = purchaseTransaction.containsKey("sku") ? String.valueOf(purchaseTransaction.get("sku")) : null;
            if (StringUtils.isBlank(sku)) {
                return "default";
            }
            else if (StringUtils.equals(productId, sku)) {
                return orderData.getOrderUuid();
            }
        }
        return "default";
    }

    @Override
    public void onPayment(ErrorVo error, PurchaseVo purchase) {
        // Ends as 0 only for error code 0 with a purchase whose pass-through value matches, and as
        // 1 for error code 1 with a matching value. Anything else, including a mismatched value or
        // a null error, stays UNKNOWN.
        int code = UNKNOWN;
        if (error != null && Arrays.asList(0, 1).contains(error.getErrorCode()) && validPassThroughParam(purchase)) {
            if (error.getErrorCode() == 0 && purchase != null) {
                code = 0;
            }
            else {
                code = 1;
            }
        }
        Set<PurchaseTransaction> successTransactions = null;
        Set<PurchaseTransaction> failedTransactions = null;
        Set<PurchaseTransaction> canceledTransactions = null;

        switch (code) {
            case 0:
                if (purchase != null ) {
                    PurchaseTransaction transaction = new PurchaseTransaction();
                    // Newlines are stripped from the id stored in the transaction, while
                    // consumption below uses the id as received.
                    String id = purchase.getPurchaseId().replace("\n","");
                    transaction.put("purchaseId", id);
                    transaction.put("sku", purchase.getItemId());
                    transaction.put("state", "success");
                    successTransactions = new HashSet<>();
                    successTransactions.add(transaction);
                    // Consumable items are consumed right after payment; non-consumables stay
                    // owned.
                    if (purchase.getIsConsumable()) {
                        mSamsungProxy.consumePurchasedItems(purchase.getPurchaseId(), this);
                    }
                    sendIAPReceiptToFireHose(transaction);
                    break;
                }
            case 1:
                //Nothing happens here really
                break;
            default:
                // A mismatched pass-through value lands here too, carrying whatever error code
                // Samsung sent. With a null error nothing is recorded as failed, and only the
                // cancel transaction below is reported.
                if (error != null) {
                    PurchaseTransaction transaction = new PurchaseTransaction();
                    transaction.put("code", error.getErrorCode());
                    transaction.put("reason","["+error.getErrorCode()+"] "+error.getErrorString());
                    transaction.put("state", "fail");
                    failedTransactions = new HashSet<>();
                    failedTransactions.add(transaction);
                    //Send the error code
                    setErrorCode(error.getErrorCode());
                    sendIAPFailReasonToFireHose(error.getErrorString(), error.getErrorCode());
                    break;
                }
        }

        // Every result other than success, including code 1, reports a cancel transaction.
        if (code != 0) {
            PurchaseTransaction transaction = new PurchaseTransaction();
            transaction.put("state", "cancel");
            canceledTransactions = new HashSet<>();
            canceledTransactions.add(transaction);
        }
        super.onUpdatedTransactions(successTransactions, canceledTransactions, failedTransactions);
    }

    //Map Samsung error codes to order error codes
    private void setErrorCode(int errorCode) {
        switch(errorCode) {
            case -1013:
            case -1012:
                this.orderData.setErrorCode("CLIENT_SAMSUNG_COUNTRY_ERROR");
            break;
            case -1011:
            case -1010:
            case -1009:
            case -1008:
            case -1006:
                this.orderData.setErrorCode("CLIENT_SAMSUNG_NETWORK_ERROR");
            break;
            case -1007:
            case -1005:
                this.orderData.setErrorCode("CLIENT_SAMSUNG_ITEM_ERROR");
            break;
            case -1004:
                this.orderData.setErrorCode("CLIENT_SAMSUNG_INVALID_PARAM");
            break;
            case -1003:
                this.orderData.setErrorCode("CLIENT_SAMSUNG_ITEM_ALREADY_OWNED");
            break;
            case -1002:
                this.orderData.setErrorCode("CLIENT_SAMSUNG_COMMON_ERROR");
            break;
            case -1001:
                this.orderData.setErrorCode("CLIENT_SAMSUNG_NEED_UPGRADE");
            break;
            case -1000:
                this.orderData.setErrorCode("CLIENT_SAMSUNG_INIT_ERROR");
            break;
        }
    }

    @Override
    public void onGetProducts(ErrorVo error, ArrayList<ProductVo> products) {

    }

    @Override
    public void onConsumePurchasedItems(ErrorVo error, ArrayList<ConsumeVo> consumeList) {
    }

    @Override
    public void onGetOwnedProducts(ErrorVo error, ArrayList<OwnedProductVo> ownedProducts) {
        // Acts only on a call reporting error code 0 with a list, and non-consumable items are
        // left alone.
        if (error != null && error.getErrorCode() == 0 && ownedProducts != null) {
            for (OwnedProductVo product : ownedProducts) {
                if (product.getIsConsumable()) {
                    mSamsungProxy.consumePurchasedItems(product.getPurchaseId(), this);
                }
            }
        }
    }

    @Override
    public void startPendingOrderInner() {

    }

    private String generatePassThroughParam() {
        SecureRandom random = new SecureRandom();
        StringBuilder passThroughParam = new StringBuilder(10);

        // Characters from '0' up to 75 code points above it
        for (int i = 0; i < 10; i++) {
            // nextFloat is in [0, 1), so each offset is 0 to 74 and each character falls between
            // '0' and 'z'. For example, 0.5 gives offset 37, which is 'U'.
            passThroughParam.append((char) ('0' + (int)(random.nextFloat() * 75)));
        }

        return passThroughParam.toString();
    }

    /**
     * Fails when either side is missing, so a null stored value never matches.
     */
    private boolean validPassThroughParam(PurchaseVo purchase) {
        if (purchase == null || purchase.getPassThroughParam() == null) {
            return false;
        }

        if (mPassThroughParam == null) {
            return false;
        }

        if (!mPassThroughParam.equals(purchase.getPassThroughParam())) {
            return false;
        }

        return true;
    }

    @Override
    public Map<String, Object> getExtraOrderData() {
        return null;
    }

    @Override
    protected Map<String, String> getExtraOrderData(PurchaseTransaction purchaseTransaction) {
        return null;
    }
}
