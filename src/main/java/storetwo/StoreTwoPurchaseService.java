package storetwo;

import com.cydavan.MainActivity;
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

import app.purchase.PurchaseData;
import app.purchase.PurchaseService;
import netutil.CommonUtils;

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
public class StoreTwoPurchaseService extends PurchaseService implements OnGetProductsDetailsListener, OnPaymentListener, OnConsumePurchasedItemsListener, OnGetOwnedListListener {

    private static final String TAG = "SamsungPurchaseService3";

    /**
     * Equal to Integer.MIN_VALUE. It only needs to differ from the 0 and 1 codes below so that the
     * switch falls into its default branch.
     */
    private final static int UNKNOWN = 0x80000000;

    public IapHelper client = null;
    public String passThroughParam = null;

    @Override
    public void attachActivity(MainActivity activity) {
        //Register the listener and then see what purchases you have open that have not been fulfilled
        client = IapHelper.getInstance(activity);
        // A new value is made on each association, so a payment started before re-association
        // fails the check in onPayment.
        passThroughParam = generatePassThroughParam();
        // Consumable items still owned from earlier purchases are consumed in onGetOwnedProducts.
        client.getOwnedList("all", this);
    }

    @Override
    public void disconnect() {
        client = null;
    }

    @Override
    public void connect() {

    }

    @Override
    public void onMessage(String sku) {
    }

    /**
     * Requires an associated activity, since client is cleared on disconnect.
     */
    @Override
    public void onError(String sku) {
        client.startPayment(sku, passThroughParam, this);
    }

    @Override
    public void onPurchaseUpdated(PurchaseData transaction) {
    }
    @Override
    public String getOrderUuid(PurchaseData purchaseTransaction) {
        String productId;
        if (!CommonUtils.isBlank(productId = params.productId)) {
            String sku = purchaseTransaction.containsKey("sku") ? String.valueOf(purchaseTransaction.get("sku")) : null;
            if (CommonUtils.isBlank(sku)) {
                return "default";
            }
            else if (CommonUtils.equalsSafe(productId, sku)) {
                return params.orderUuid;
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
        Set<PurchaseData> successTransactions = null;
        Set<PurchaseData> failedTransactions = null;
        Set<PurchaseData> canceledTransactions = null;

        switch (code) {
            case 0:
                if (purchase != null ) {
                    PurchaseData transaction = new PurchaseData();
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
                        client.consumePurchasedItems(purchase.getPurchaseId(), this);
                    }
                    reportReceipt(transaction);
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
                    PurchaseData transaction = new PurchaseData();
                    transaction.put("code", error.getErrorCode());
                    transaction.put("reason","["+error.getErrorCode()+"] "+error.getErrorString());
                    transaction.put("state", "fail");
                    failedTransactions = new HashSet<>();
                    failedTransactions.add(transaction);
                    //Send the error code
                    setErrorCode(error.getErrorCode());
                    reportFailReason(error.getErrorCode(), error.getErrorString());
                    break;
                }
        }

        // Every result other than success, including code 1, reports a cancel transaction.
        if (code != 0) {
            PurchaseData transaction = new PurchaseData();
            transaction.put("state", "cancel");
            canceledTransactions = new HashSet<>();
            canceledTransactions.add(transaction);
        }
        flushPurchases(successTransactions, canceledTransactions, failedTransactions);
    }

    //Map Samsung error codes to order error codes
    private void setErrorCode(int errorCode) {
        switch(errorCode) {
            case -1013:
            case -1012:
                this.params.errorCode = "CLIENT_SAMSUNG_COUNTRY_ERROR";
            break;
            case -1011:
            case -1010:
            case -1009:
            case -1008:
            case -1006:
                this.params.errorCode = "CLIENT_SAMSUNG_NETWORK_ERROR";
            break;
            case -1007:
            case -1005:
                this.params.errorCode = "CLIENT_SAMSUNG_ITEM_ERROR";
            break;
            case -1004:
                this.params.errorCode = "CLIENT_SAMSUNG_INVALID_PARAM";
            break;
            case -1003:
                this.params.errorCode = "CLIENT_SAMSUNG_ITEM_ALREADY_OWNED";
            break;
            case -1002:
                this.params.errorCode = "CLIENT_SAMSUNG_COMMON_ERROR";
            break;
            case -1001:
                this.params.errorCode = "CLIENT_SAMSUNG_NEED_UPGRADE";
            break;
            case -1000:
                this.params.errorCode = "CLIENT_SAMSUNG_INIT_ERROR";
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
                    client.consumePurchasedItems(product.getPurchaseId(), this);
                }
            }
        }
    }

    @Override
    public void restore() {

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

        if (passThroughParam == null) {
            return false;
        }

        if (!passThroughParam.equals(purchase.getPassThroughParam())) {
            return false;
        }

        return true;
    }

    public Map<String, Object> getExtraOrderData() {
        return null;
    }

    @Override
    public Map<String, String> getPurchaseExtras(PurchaseData purchaseTransaction) {
        return null;
    }
}
