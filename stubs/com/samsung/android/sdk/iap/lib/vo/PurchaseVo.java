// Stand-in for the Samsung In-App Purchase SDK (com.samsung.android.sdk.iap.lib): a completed
// payment.
package com.samsung.android.sdk.iap.lib.vo;

public final class PurchaseVo {
    private final String purchaseId;
    private final String itemId;
    private final boolean isConsumable;
    private final String passThroughParam;

    public PurchaseVo(String purchaseId, String itemId, boolean isConsumable, String passThroughParam) {
        this.purchaseId = purchaseId;
        this.itemId = itemId;
        this.isConsumable = isConsumable;
        this.passThroughParam = passThroughParam;
    }

    public String getPurchaseId() {
        return purchaseId;
    }

    public String getItemId() {
        return itemId;
    }

    public boolean getIsConsumable() {
        return isConsumable;
    }

    public String getPassThroughParam() {
        return passThroughParam;
    }
}
