package com.cydavan.modules.purchase;

import java.util.HashMap;

/**
 * PurchaseTransaction(StoreのTransactionもしくはReceiptの保持に使う)
 */
public class PurchaseTransaction extends HashMap<String, Object> {
}
