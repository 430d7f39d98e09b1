// Stand-in for the Samsung In-App Purchase SDK (com.samsung.android.sdk.iap.lib): answer of
// IapHelper.getOwnedList.
package com.samsung.android.sdk.iap.lib.listener;

import com.samsung.android.sdk.iap.lib.vo.ErrorVo;
import com.samsung.android.sdk.iap.lib.vo.OwnedProductVo;

import java.util.ArrayList;

public interface OnGetOwnedListListener {
    void onGetOwnedProducts(ErrorVo error, ArrayList<OwnedProductVo> ownedProducts);
}
