// Stand-in for the Samsung In-App Purchase SDK (com.samsung.android.sdk.iap.lib): answer of
// IapHelper.startPayment.
package com.samsung.android.sdk.iap.lib.listener;

import com.samsung.android.sdk.iap.lib.vo.ErrorVo;
import com.samsung.android.sdk.iap.lib.vo.PurchaseVo;

public interface OnPaymentListener {
    void onPayment(ErrorVo error, PurchaseVo purchase);
}
