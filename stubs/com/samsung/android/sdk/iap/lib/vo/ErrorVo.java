// Stand-in for the Samsung In-App Purchase SDK (com.samsung.android.sdk.iap.lib): outcome of a
// call (0 none, 1 payment canceled, negative codes are errors).
package com.samsung.android.sdk.iap.lib.vo;

public final class ErrorVo {
    private final int errorCode;
    private final String errorString;

    public ErrorVo(int errorCode, String errorString) {
        this.errorCode = errorCode;
        this.errorString = errorString;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorString() {
        return errorString;
    }
}
