// Stand-in for the Amazon In-App Purchasing SDK (com.amazon.device.iap): answer to a request for
// product data. The store here offers no product data, so nothing sends one.
package com.amazon.device.iap.model;

import java.util.Map;

public final class ProductDataResponse {
    public enum RequestStatus {
        SUCCESSFUL,
        FAILED,
        NOT_SUPPORTED
    }

    private final RequestStatus requestStatus;
    /** SKU → product data. */
    private final Map<String, Object> productData;

    public ProductDataResponse(RequestStatus requestStatus, Map<String, Object> productData) {
        this.requestStatus = requestStatus;
        this.productData = productData;
    }

    public RequestStatus getRequestStatus() {
        return requestStatus;
    }

    public Map<String, Object> getProductData() {
        return productData;
    }
}
