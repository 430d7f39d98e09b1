// Stand-in for the Samsung In-App Purchase SDK (com.samsung.android.sdk.iap.lib): answer of
// IapHelper.consumePurchasedItems.
package com.samsung.android.sdk.iap.lib.listener;

import com.samsung.android.sdk.iap.lib.vo.ConsumeVo;
import com.samsung.android.sdk.iap.lib.vo.ErrorVo;

import java.util.ArrayList;

public interface OnConsumePurchasedItemsListener {
    void onConsumePurchasedItems(ErrorVo error, ArrayList<ConsumeVo> consumeList);
}
