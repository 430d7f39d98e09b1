package com.cydavan.modules.login.v2.facebook;

import com.cydavan.modules.login.api.LoginResult;
import com.cydavan.modules.login.api.LoginStatus;
import com.facebook.AccessToken;

import java.util.HashMap;
import java.util.Map;

/**
 * Login result holding the Facebook access token captured when it was built.
 */
final public class FacebookLoginResult extends LoginResult {

    private AccessToken mAccessToken = null;

    public FacebookLoginResult(FacebookLoginProvider fbProvider, LoginStatus status) {
        super(status);
        // The token is copied only for a success status. Failure results keep it null.
        if (mLoginStatus.isSuccess()) mAccessToken = fbProvider.getAccessToken();
    }

    public AccessToken getAccessToken() {
        return mAccessToken;
    }

    @Override
    public HashMap<String, Object> getLoginAccessTokenAsMap() {
        HashMap<String, Object> tmp = new HashMap<>();
        // "removed" stands in for a missing value, so both keys are always present.
        tmp.put("fbLoginAccessToken", mLoginAccessToken != null ? mLoginAccessToken : "removed");
        tmp.put("fbAccessToken", mAccessToken != null ? mAccessToken.getToken() : "removed");
        return tmp;
    }

    /**
     * Call only on a success result, since mAccessToken is null otherwise.
     */
    @Override
    public Map<String, String> getParameter() {
        Map<String, String> parameters = new HashMap<>();
        parameters.put("fbAccessToken", mAccessToken.getToken());
        parameters.put("fbId", mAccessToken.getUserId());
        parameters.put("provider", "Facebook");
        return parameters;
    }

    /**
     * Same as getParameter except the token key is "access_token".
     */
    @Override
    public Map<String, String> getParameterV2() {
        Map<String, String> parameters = new HashMap<>();
        parameters.put("access_token", mAccessToken.getToken());
        parameters.put("fbId", mAccessToken.getUserId());
        parameters.put("provider", "Facebook");
        return parameters;
    }
}
