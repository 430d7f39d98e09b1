package com.cydavan.modules.purchase;

import com.cydavan.modules.datamodules.Callback;
import com.cydavan.modules.datamodules.ReadableArray;
import com.cydavan.modules.datamodules.ReadableMap;

/**
 * Contract for a store backend. The setup methods register callbacks that fire later when store
 * results arrive. Purchases stay unverified until receiptVerified is called.
 */
public interface StoreProxy {

    /** receipt validated by server */
    void receiptVerified(ReadableMap receipt, ReadableArray ids);

    /** has unverified purchases that can be retried */
    boolean hasUnverifiedPurchases( boolean requery );

    /** start purchase of a product */
    void startStorePurchase( String productId );

    /** start purchase of a product with a transaction code */
    void startStorePurchase( String productId, String tCode );

    /** perform callback when receipt is ready */
    void setupReceiptValidation(Callback callback);

    /** perform callback when purchase that to be checked out */
    void setupPurchaseCheckout(Callback callback);

    /** perform callback on successful purchases */
    void setupSuccessfulPurchases(Callback callback);

    /** perform callback on cancelled purchases */
    void setupCancelledPurchases(Callback callback);

    /** perform callback on failed purchases */
    void setupFailedPurchases(Callback callback);

    /** try to verify unverified purchases again */
    void verifyUnverified();
}
