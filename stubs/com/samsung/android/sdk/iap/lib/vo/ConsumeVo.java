// Stand-in for the Samsung In-App Purchase SDK (com.samsung.android.sdk.iap.lib): one consumed
// purchase.
package com.samsung.android.sdk.iap.lib.vo;

public final class ConsumeVo {
    private final String purchaseId;

    public ConsumeVo(String purchaseId) {
        this.purchaseId = purchaseId;
    }

    public String getPurchaseId() {
        return purchaseId;
    }
}
