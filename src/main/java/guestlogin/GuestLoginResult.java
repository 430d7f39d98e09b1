/*
 * Request data for a guest login. Params hold the inherited loginAccessToken, or a fixed fallback
 * string when it is null. Headers and extras each return a fresh map naming the provider.
 */
package guestlogin;

import app.login.RequestParams;
import app.login.ResultStatus;

import java.util.HashMap;

public class GuestLoginResult extends RequestParams {

    public GuestLoginResult(ResultStatus status) {
        super(status);
    }

    @Override
    public HashMap<String, Object> getParams() {

        HashMap<String, Object> result = new HashMap<>();
        result.put("guestLoginAccessToken", loginAccessToken != null ? loginAccessToken : "removed");

        return result;
    }

    @Override
    public HashMap getHeaders() {
        HashMap<String, String> parameter = new HashMap<String, String>();
        parameter.put("provider", "Double Down Casino Guest");
        return parameter;
    }

    @Override
    public HashMap getExtras() {
        return getHeaders();
    }

}
