package facebooklogin;

import androidx.annotation.NonNull;

import com.facebook.AccessToken;

import java.util.HashMap;

import app.login.RequestParams;
import app.login.ResultStatus;

/**
 * Login result holding the Facebook access token captured when it was built.
 */
public final class FacebookLoginResult extends RequestParams {

    private AccessToken accessToken = null;

    public FacebookLoginResult(@NonNull FacebookLoginProvider provider, @NonNull ResultStatus status) {
        super(status);
        // The token is copied only for a success status (code zero or below). Failure results
        // keep it null.
        if (status.statusCode <= 0) accessToken = provider.accessToken;
    }

    @NonNull
    @Override
    public final HashMap<String, Object> getParams() {
        HashMap<String, Object> tmp = new HashMap<>();
        // "removed" stands in for a missing value, so both keys are always present.
        tmp.put("fbLoginAccessToken", label != null ? label : "removed");
        tmp.put("fbAccessToken", accessToken != null ? accessToken.getToken() : "removed");
        return tmp;
    }

    /**
     * Call only on a success result, since accessToken is null otherwise.
     */
    @NonNull
    @Override
    public final HashMap getHeaders() {
        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("fbAccessToken", accessToken.getToken());
        parameters.put("fbId", accessToken.getUserId());
        parameters.put("provider", "Facebook");
        return parameters;
    }

    /**
     * Same as getHeaders except the token key is "access_token".
     */
    @NonNull
    @Override
    public final HashMap getExtras() {
        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("access_token", accessToken.getToken());
        parameters.put("fbId", accessToken.getUserId());
        parameters.put("provider", "Facebook");
        return parameters;
    }
}
