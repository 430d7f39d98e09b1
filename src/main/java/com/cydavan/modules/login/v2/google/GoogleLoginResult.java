/*
 * Carries a Google sign-in outcome as request parameters. When the status is a success, it copies
 * the email, names and access token from the provider at construction time.
 */
package com.cydavan.modules.login.v2.google;

import com.cydavan.modules.login.api.LoginResult;
import com.cydavan.modules.login.api.LoginStatus;

import java.util.HashMap;
import java.util.Map;

public class GoogleLoginResult extends LoginResult {

    private String mEmail = null;
    private String mFirstName = null;
    private String mLastName = null;
    private String mGoogleAccessToken = null;

    public GoogleLoginResult(GoogleLoginProvider googleProvider, LoginStatus status) {
        super(status);
        // Failed results keep all four fields null. On success, null names become "" but email and
        // token stay as the provider holds them.
        if (mLoginStatus.isSuccess()) {
            mEmail = googleProvider.getEmail();
            mFirstName = googleProvider.getFirstName() == null ? "" : googleProvider.getFirstName();
            mLastName = googleProvider.getLastName() == null ? "" : googleProvider.getLastName();
            mGoogleAccessToken = googleProvider.getGoogleAccessToken();
        }
    }

    @Override
    public HashMap<String, Object> getLoginAccessTokenAsMap() {
        HashMap<String, Object> tmp = new HashMap<>();
        // This reads the inherited mLoginAccessToken, not mGoogleAccessToken. The placeholder
        // "removed" stands in when it is null.
        tmp.put("googleAccessToken", mLoginAccessToken != null ? mLoginAccessToken : "removed");
        return tmp;
    }

    @Override
    public Map<String, String> getParameter() {
        Map<String, String> parameters = new HashMap<>();
        // HashMap accepts null values, so a null token or email is stored as a null entry.
        parameters.put("access_token", mGoogleAccessToken);
        parameters.put("email", mEmail);
        parameters.put("first_name", mFirstName);
        parameters.put("last_name", mLastName);
        parameters.put("provider", "Google");
        return parameters;
    }

    @Override
    public Map<String, String> getParameterV2() {
        return getParameter();
    }
}
