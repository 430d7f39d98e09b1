// Stand-in for the Amazon In-App Purchasing SDK (com.amazon.device.iap): what the app did with
// a receipt.
package com.amazon.device.iap.model;

public enum FulfillmentResult {
    FULFILLED,
    UNAVAILABLE
}
