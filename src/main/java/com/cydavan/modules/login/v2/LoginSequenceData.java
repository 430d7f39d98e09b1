package com.cydavan.modules.login.v2;

import com.cydavan.modules.login.api.AlsKey;
import com.cydavan.modules.login.api.LoginResult;
import com.cydavan.modules.login.v2.email.EmailLoginData;

/**
 * Holds the values carried between login steps. Each field stays null until set, except the ALS
 * keys.
 */
public class LoginSequenceData {
    private AlsKey mAlsKey;
    private String mApiUrl;
    private LoginResult mLoginResult;
    private EmailLoginData mEmailLoginData;

    public LoginSequenceData() {
        // Created up front so the ALS key accessors never act on a null holder.
        mAlsKey = new AlsKey();
    }

    /**
     * ALS keys are stored per request number.
     */
    public String getAlsKey(int reqNo) {
        return mAlsKey.get(reqNo);
    }

    public void setAlsKey(int reqNo, String alsKey) {
        mAlsKey.set(reqNo, alsKey);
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
