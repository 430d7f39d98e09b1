package storetwo;

import com.cydavan.MainActivity;
import com.samsung.android.sdk.iap.lib.helper.IapHelper;
import com.samsung.android.sdk.iap.lib.listener.OnConsumePurchasedItemsListener;
import com.samsung.android.sdk.iap.lib.listener.OnGetOwnedListListener;
import com.samsung.android.sdk.iap.lib.listener.OnPaymentListener;
import com.samsung.android.sdk.iap.lib.vo.ConsumeVo;
import com.samsung.android.sdk.iap.lib.vo.ErrorVo;
import com.samsung.android.sdk.iap.lib.vo.OwnedProductVo;
import com.samsung.android.sdk.iap.lib.vo.PurchaseVo;

import app.purchase.PurchaseData;
import app.purchase.PurchaseService;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Purchases through the Galaxy Store (installer index 2). A payment is accepted only when its
 * pass-through value matches the one made for the attached activity.
 */
public final class StoreTwoPurchaseService extends PurchaseService
        implements OnPaymentListener, OnConsumePurchasedItemsListener, OnGetOwnedListListener {

    /**
     * Only needs to differ from the 0 and 1 codes below so that the switch falls into its default
     * branch.
     */
    private static final int UNKNOWN = 0x80000000;

    public IapHelper client = null;
    public String passThroughParam = null;

    @Override
    public final void attachActivity(MainActivity activity) {
        client = IapHelper.getInstance(activity);
        // A new value is made on each attach, so a payment started before re-attaching fails the
        // check in onPayment.
        passThroughParam = generatePassThroughParam();
        // Consumable items still owned from earlier purchases are consumed in onGetOwnedProducts.
        client.getOwnedList("all", this);
    }

    @Override
    public final void disconnect() {
        client = null;
    }

    /**
     * The helper is made in attachActivity; there is no connection to open first.
     */
    @Override
    public final void connect() {
    }

    /**
     * Nothing to fetch before the payment: prepare goes straight to onError for this store.
     */
    @Override
    public final void onMessage(String sku) {
    }

    /**
     * Requires an attached activity, since client is cleared on disconnect.
     */
    @Override
    public final void onError(String sku) {
        client.startPayment(sku, passThroughParam, this);
    }

    /**
     * Consumable items are consumed right after payment in onPayment.
     */
    @Override
    public final void onPurchaseUpdated(PurchaseData purchaseData) {
    }

    @Override
    public final String getOrderUuid(PurchaseData purchaseData) {
        return orderUuidForSku(purchaseData);
    }

    @Override
    public final void onPayment(ErrorVo error, PurchaseVo purchase) {
        // 0 only for error code 0 with a purchase whose pass-through value matches, 1 for error
        // code 1 with a matching value; anything else, a null error included, stays UNKNOWN.
        int code = UNKNOWN;
        if (error != null && Arrays.asList(0, 1).contains(error.getErrorCode()) && validPassThroughParam(purchase)) {
            if (error.getErrorCode() == 0 && purchase != null) {
                code = 0;
            } else {
                code = 1;
            }
        }
        Set<PurchaseData> successes = null;
        Set<PurchaseData> failures = null;
        Set<PurchaseData> cancellations = null;

        switch (code) {
            case 0:
                if (purchase != null) {
                    PurchaseData purchaseData = new PurchaseData();
                    // Newlines are stripped from the stored id, while consumption uses the id as
                    // received.
                    String id = purchase.getPurchaseId().replace("\n", "");
                    purchaseData.put("purchaseId", id);
                    purchaseData.put("sku", purchase.getItemId());
                    purchaseData.put("state", "success");
                    successes = new HashSet<>();
                    successes.add(purchaseData);
                    if (purchase.getIsConsumable()) {
                        client.consumePurchasedItems(purchase.getPurchaseId(), this);
                    }
                    reportReceipt(purchaseData);
                    break;
                }
            case 1:
                break;
            default:
                // A mismatched pass-through value lands here too, with whatever error code the
                // store sent. With a null error only the cancel entry below is reported.
                if (error != null) {
                    PurchaseData purchaseData = new PurchaseData();
                    purchaseData.put("code", error.getErrorCode());
                    purchaseData.put("reason", "[" + error.getErrorCode() + "] " + error.getErrorString());
                    purchaseData.put("state", "fail");
                    failures = new HashSet<>();
                    failures.add(purchaseData);
                    setErrorCode(error.getErrorCode());
                    reportFailReason(error.getErrorCode(), error.getErrorString());
                    break;
                }
        }

        // Every result other than success, code 1 included, reports a cancel entry.
        if (code != 0) {
            PurchaseData purchaseData = new PurchaseData();
            purchaseData.put("state", "cancel");
            cancellations = new HashSet<>();
            cancellations.add(purchaseData);
        }
        flushPurchases(successes, cancellations, failures);
    }

    // Maps store error codes to order error codes.
    private void setErrorCode(int errorCode) {
        switch (errorCode) {
            case -1013:
            case -1012:
                params.errorCode = "CLIENT_SAMSUNG_COUNTRY_ERROR";
                break;
            case -1011:
            case -1010:
            case -1009:
            case -1008:
            case -1006:
                params.errorCode = "CLIENT_SAMSUNG_NETWORK_ERROR";
                break;
            case -1007:
            case -1005:
                params.errorCode = "CLIENT_SAMSUNG_ITEM_ERROR";
                break;
            case -1004:
                params.errorCode = "CLIENT_SAMSUNG_INVALID_PARAM";
                break;
            case -1003:
                params.errorCode = "CLIENT_SAMSUNG_ITEM_ALREADY_OWNED";
                break;
            case -1002:
                params.errorCode = "CLIENT_SAMSUNG_COMMON_ERROR";
                break;
            case -1001:
                params.errorCode = "CLIENT_SAMSUNG_NEED_UPGRADE";
                break;
            case -1000:
                params.errorCode = "CLIENT_SAMSUNG_INIT_ERROR";
                break;
        }
    }

    /**
     * The purchase was already reported in onPayment; the consumption's outcome changes nothing.
     */
    @Override
    public final void onConsumePurchasedItems(ErrorVo error, ArrayList<ConsumeVo> consumeList) {
    }

    @Override
    public final void onGetOwnedProducts(ErrorVo error, ArrayList<OwnedProductVo> ownedProducts) {
        // Acts only on error code 0 with a list; non-consumable items are left alone.
        if (error != null && error.getErrorCode() == 0 && ownedProducts != null) {
            for (OwnedProductVo product : ownedProducts) {
                if (product.getIsConsumable()) {
                    client.consumePurchasedItems(product.getPurchaseId(), this);
                }
            }
        }
    }

    /**
     * Owned consumables are consumed when the activity is attached, so there is nothing pending
     * to look up here.
     */
    @Override
    public final void restore() {
    }

    private String generatePassThroughParam() {
        SecureRandom random = new SecureRandom();
        StringBuilder value = new StringBuilder(10);
        // Each character falls between '0' and 'z' (offsets 0 to 74).
        for (int i = 0; i < 10; i++) {
            value.append((char) ('0' + (int) (random.nextFloat() * 75)));
        }
        return value.toString();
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
        return passThroughParam.equals(purchase.getPassThroughParam());
    }

    @Override
    public final Map<String, String> getPurchaseExtras(PurchaseData purchaseData) {
        return null;
    }
}
