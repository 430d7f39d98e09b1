/*
 * Holds an immutable pair of udid and purchase id. isMatch needs both fields to match through
 * CommonUtils.equalsSafe, and toString renders the pair as a JSON-style object.
 */
package com.cydavan.modules.mobileconfig;

import netutil.CommonUtils;

public class ConsumptionSkipTarget {

    private final String udid;
    private final String purchaseId;

    public ConsumptionSkipTarget(String udid, String purchaseId) {
        this.udid = udid;
        this.purchaseId = purchaseId;
    }

    public String getUdid() {
        return udid;
    }

    public String getPurchaseId() {
        return purchaseId;
    }

    public boolean isMatch(String udid, String purchaseId) {
       return CommonUtils.equalsSafe(this.udid, udid) && CommonUtils.equalsSafe(this.purchaseId, purchaseId);
    }

    @Override
    public String toString() {
        // Values are inserted verbatim between the quotes, without escaping.
        return "{\"udid\":" + "\"" + udid + "\", \"purchaseId\":" + "\"" + purchaseId + "\"}";
    }

}
