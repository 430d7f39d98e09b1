/*
 * Declares two methods that each receive a PurchaseTransaction; implementers define the handling.
 */
package com.cydavan.modules;

import com.cydavan.modules.purchase.PurchaseTransaction;

public interface Bridge {
    void postResult(PurchaseTransaction transaction);
    void postSuccessOrder(PurchaseTransaction transaction);
}
