/*
 * Carries a request's ResultStatus and a mutable access token; the params, headers and extras
 * getters each return a new empty map on every call.
 */
package app.login;

import androidx.annotation.NonNull;

import java.util.HashMap;

public class RequestParams {

    public final ResultStatus status;
    public String loginAccessToken;

    public RequestParams(@NonNull ResultStatus resultStatus) {
        this.status = resultStatus;
    }

    @NonNull
    public HashMap<String, Object> getParams(){
        return new HashMap<>();
    }

    @NonNull
    public HashMap getHeaders(){
        return new HashMap<>();
    }

    @NonNull
    public HashMap getExtras() {
        return new HashMap<>();
    }
}
