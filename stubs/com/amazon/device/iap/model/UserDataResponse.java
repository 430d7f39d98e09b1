// Stand-in for the Amazon In-App Purchasing SDK (com.amazon.device.iap): answer of
// PurchasingService.getUserData.
package com.amazon.device.iap.model;

public final class UserDataResponse {
    private final RequestId requestId;
    private final UserData userData;

    public UserDataResponse(RequestId requestId, UserData userData) {
        this.requestId = requestId;
        this.userData = userData;
    }

    public RequestId getRequestId() {
        return requestId;
    }

    public UserData getUserData() {
        return userData;
    }
}
