/*
 * Bridges calls from the web layer to the PurchaseService singleton. A product list arrives as an
 * array of key/id maps and is passed on as a plain map, and product info goes back to a callback
 * as an array of maps. The on* methods hand callbacks to the service for receipt, checkout,
 * success, cancel and fail events. The only state kept here is the current product price string,
 * which starts as "0" and is simply set and read back.
 */
package com.cydavan.modules;

import android.content.Context;

import com.cydavan.modules.datamodules.Arguments;
import com.cydavan.modules.datamodules.Callback;
import com.cydavan.modules.datamodules.ReadableArray;
import com.cydavan.modules.datamodules.ReadableMap;
import com.cydavan.modules.datamodules.WritableArray;
import com.cydavan.modules.datamodules.WritableMap;
import com.cydavan.modules.purchase.Product;
import com.cydavan.modules.purchase.PurchaseService;

import java.util.HashMap;
import java.util.Map;

/**
 * Purchase operations exposed to the web layer, delegated to the PurchaseService.
 */

public class PurchaseManager extends DoubledownModule {

    private static final String TAG =
            "MainApplication/Purchase";

    private String mCurProductPrice = "0";

    public PurchaseManager(Context reactApplicationContext) {
        super(reactApplicationContext);
    }

    // IAP is always reported as enabled
    public void isIAPEnabled(Callback proceedCb) {
        // The callback gets null as its first argument and true as its second, with no query to
        // the service.
        proceedCb.invoke( null, true );

    }

    public void setCurProductPrice(String price)
    {
        mCurProductPrice = price;
    }
    public String getCurProductPrice()
    {
        return mCurProductPrice;
    }



    /**
     * An empty array still produces an empty map and passes it to the service.
     */
    public void setProductList(ReadableArray prodAr) {
        Map<String, String> productMap = new HashMap<String, String>();
        for(int i=0; i < prodAr.size(); i++) {
            ReadableMap elem = prodAr.getMap(i);
            // A missing "key" or "id" becomes "", and a repeated key overwrites the earlier entry;
            // for example, [{key:"a",id:"x"},{id:"y"},{key:"a",id:"z"}] yields {"a":"z","":"y"}.
            productMap.put( elem.hasKey("key")?elem.getString("key"):"", elem.hasKey("id")?elem.getString("id"):"" );
        }
        PurchaseService.getInstance().setProductMap(productMap);
    }

    public void getProductsInfo(Callback proceedCb) {
        // Each Product becomes a map with id, price string, title and desc, and the numeric price
        // is left out; an empty catalog gives an empty array.
        WritableArray _prInfoAr = Arguments.createArray();
        for (Product productInfo : PurchaseService.getInstance().getProductsInfo()) {
            WritableMap _prMap = Arguments.createMap();
            _prMap.putString("id", productInfo.getId());
            _prMap.putString("price", productInfo.getPriceAsString());
            _prMap.putString("title", productInfo.getTitle());
            _prMap.putString("desc", productInfo.getDescription());

            _prInfoAr.pushMap( _prMap );
        }
        proceedCb.invoke( null, _prInfoAr );
    }

    /**
     * These one-line methods forward straight to the service singleton, so their behaviour depends
     * entirely on PurchaseService.
     */
    public void onReceiptReadyForValidation( Callback proceedCb ) { PurchaseService.getInstance().setupReceiptValidation(proceedCb); }
    public void onPurchaseCheckout( Callback proceedCb ) { PurchaseService.getInstance().setupPurchaseCheckout(proceedCb); }
    public void onSuccessfulPurchases( Callback proceedCb ) { PurchaseService.getInstance().setupSuccessfulPurchases( proceedCb ); }
    public void onCancelledPurchases( Callback proceedCb ) { PurchaseService.getInstance().setupCancelledPurchases( proceedCb ); }
    public void onFailedPurchases( Callback proceedCb ) { PurchaseService.getInstance().setupFailedPurchases( proceedCb ); }
    public void startPurchase(String product_id, String tCode) { PurchaseService.getInstance().startStorePurchase(product_id, tCode); }
    public void verifyUnverifiedPurchases() { PurchaseService.getInstance().verifyUnverified(); }

    public void hasUnverifiedPurchases( Callback proceedCb ) { PurchaseService.getInstance().hasUnverifiedPurchases( true ); }
    public void receiptVerified(ReadableMap transactionInfo, ReadableArray unverifiedPurchases) { PurchaseService.getInstance().receiptVerified( transactionInfo, unverifiedPurchases); }
    public void startTestPurchase() { PurchaseService.getInstance().startTestPurchase(); }

    @Override
    public String getName() {
        // Returns the runtime class's simple name, "PurchaseManager" for this class itself.
        return getClass().getSimpleName();
    }
}
