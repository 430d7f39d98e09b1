// Stand-in for the Samsung In-App Purchase SDK (com.samsung.android.sdk.iap.lib): one product's
// details. The app reads none of them.
package com.samsung.android.sdk.iap.lib.vo;

public final class ProductVo {
}
