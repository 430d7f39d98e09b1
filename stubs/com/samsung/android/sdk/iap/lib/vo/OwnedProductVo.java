// Stand-in for the Samsung In-App Purchase SDK (com.samsung.android.sdk.iap.lib): an item the
// user owns.
package com.samsung.android.sdk.iap.lib.vo;

public final class OwnedProductVo {
    private final String purchaseId;
    private final String itemId;
    private final boolean isConsumable;

    public OwnedProductVo(String purchaseId, String itemId, boolean isConsumable) {
        this.purchaseId = purchaseId;
        this.itemId = itemId;
        this.isConsumable = isConsumable;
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
}
