/*
 * Turns a Facebook login outcome into request maps. It takes the provider's token only for success
 * statuses and exposes it under different keys for params, headers and extras.
 */
package facebooklogin;

import app.login.RequestParams;
import app.login.ResultStatus;
import com.facebook.AccessToken;

import java.util.HashMap;

final public class FacebookLoginResult extends RequestParams {

    private AccessToken mAccessToken = null;

    public FacebookLoginResult(FacebookLoginProvider fbProvider, ResultStatus status) {
        super(status);
        // The token is copied only for a success status (code zero or below). Failure results keep it null.
        if (status.statusCode <= 0) mAccessToken = fbProvider.getAccessToken();
    }

    public AccessToken getAccessToken() {
        return mAccessToken;
    }

    @Override
    public HashMap<String, Object> getParams() {
        HashMap<String, Object> tmp = new HashMap<>();
        // loginAccessToken is inherited from RequestParams. The placeholder "removed" replaces
        // either token when it is null.
        tmp.put("fbLoginAccessToken", loginAccessToken != null ? loginAccessToken : "removed");
        tmp.put("fbAccessToken", mAccessToken != null ? mAccessToken.getToken() : "removed");
        return tmp;
    }

    @Override
    public HashMap getHeaders() {
        HashMap<String, String> parameters = new HashMap<>();
        // Only call this on a success result with a non-null provider token. Otherwise
        // mAccessToken is null and getToken() throws NullPointerException.
        parameters.put("fbAccessToken", mAccessToken.getToken());
        parameters.put("fbId", mAccessToken.getUserId());
        parameters.put("provider", "Facebook");
        return parameters;
    }

    /**
     * Same as getHeaders except the token key is "access_token".
     */
    @Override
    public HashMap getExtras() {
        HashMap<String, String> parameters = new HashMap<>();
        // The same precondition as getHeaders applies: a failure result has a null mAccessToken.
        parameters.put("access_token", mAccessToken.getToken());
        parameters.put("fbId", mAccessToken.getUserId());
        parameters.put("provider", "Facebook");
        return parameters;
    }
}
