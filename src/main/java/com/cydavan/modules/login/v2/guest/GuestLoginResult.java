package com.cydavan.modules.login.v2.guest;

import com.cydavan.modules.login.api.LoginResult;
import com.cydavan.modules.login.api.LoginStatus;

import java.util.HashMap;
import java.util.Map;

/**
 * Guest result: carries only a status, plus a fixed provider parameter.
 */
public class GuestLoginResult extends LoginResult {

    public GuestLoginResult(LoginStatus status) {
        super(status);
    }

    @Override
    public HashMap<String, Object> getLoginAccessTokenAsMap() {

        HashMap<String, Object> result = new HashMap<>();
        // When no token has been set, a fixed placeholder is stored, so the map value is never
        // null.
        result.put("guestLoginAccessToken", mLoginAccessToken != null ? mLoginAccessToken : "removed");

        return result;
    }

    @Override
    public Map<String, String> getParameter() {
        HashMap<String, String> parameter = new HashMap<String, String>();
        parameter.put("provider", "Double Down Casino Guest");
        return parameter;
    }

    @Override
    public Map<String, String> getParameterV2() {
        // V2 sends the same parameters as V1.
        return getParameter();
    }

}
