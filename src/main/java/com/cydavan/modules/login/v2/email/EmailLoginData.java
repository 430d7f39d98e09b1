/*
 * Holds one email login attempt's inputs: email and password read from a ReadableMap, plus the
 * caller's RSA URL and device UDID, all set once at construction and only read afterwards through
 * getters.
 */
package com.cydavan.modules.login.v2.email;

import com.cydavan.modules.datamodules.ReadableMap;

public final class EmailLoginData {

    private final String mEmail;
    private final String mPassword;
    private final String mRsaUrl;
    private final String mUdid;

    /**
     * Email and password are read from the map only here, so later changes to the map do not reach
     * this object.
     */
    public EmailLoginData(ReadableMap data, String rsaUrl, String udid) {
        mEmail = data.getString("email");
        mPassword = data.getString("password");
        mRsaUrl = rsaUrl;
        mUdid = udid;
    }

    public String getEmail() {
        return mEmail;
    }

    public String getPassword() {
        return mPassword;
    }

    public String getRsaUrl() {
        return mRsaUrl;
    }

    public String getUdid() {
        return mUdid;
    }
}
