// Stand-in for the Samsung In-App Purchase SDK (com.samsung.android.sdk.iap.lib): answer to a
// request for product details. The store here lists no products, so nothing sends one.
package com.samsung.android.sdk.iap.lib.listener;

import com.samsung.android.sdk.iap.lib.vo.ErrorVo;
import com.samsung.android.sdk.iap.lib.vo.ProductVo;

import java.util.ArrayList;

public interface OnGetProductsDetailsListener {
    void onGetProducts(ErrorVo error, ArrayList<ProductVo> products);
}
