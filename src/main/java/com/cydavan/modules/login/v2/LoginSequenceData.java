/*
 * Holds the mutable data a login sequence carries between its steps: an alsKey for each request
 * number, the API url, the login result and the email login data, all read and written through
 * plain getters and setters.
 */
package com.cydavan.modules.login.v2;

import com.cydavan.modules.login.api.LoginResult;
import com.cydavan.modules.login.v2.email.EmailLoginData;

import holder.StringArrayHolder;

public class LoginSequenceData {
    /**
     * Indexed by reqNo; the holder's values array sets which numbers are valid, and an index
     * outside it throws ArrayIndexOutOfBoundsException.
     */
    private StringArrayHolder mAlsKey;
    private String mApiUrl;
    private LoginResult mLoginResult;
    private EmailLoginData mEmailLoginData;

    public LoginSequenceData() {
        mAlsKey = new StringArrayHolder();
    }

    public String getAlsKey(int reqNo) {
        return mAlsKey.values[reqNo];
    }

    public void setAlsKey(int reqNo, String alsKey) {
        mAlsKey.values[reqNo] = alsKey;
    }

    public String getApiUrl() {
        return mApiUrl;
    }

    public void setApiUrl(String apiUrl) {
        this.mApiUrl = apiUrl;
    }

    public LoginResult getLoginResult() { return mLoginResult; }

    public void setLoginResult(LoginResult loginResult) {
        this.mLoginResult = loginResult;
    }

    public EmailLoginData getEmailLoginData() {
        return mEmailLoginData;
    }

    public void setEmailLoginData(EmailLoginData emailLoginData) {
        this.mEmailLoginData = emailLoginData;
    }
}
