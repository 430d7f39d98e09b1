package guestlogin;

import androidx.annotation.NonNull;

import java.util.HashMap;

import app.login.RequestParams;
import app.login.ResultStatus;

/**
 * Guest result: carries only a status, plus a fixed provider parameter.
 */
public final class GuestLoginResult extends RequestParams {

    public GuestLoginResult(@NonNull ResultStatus status) {
        super(status);
    }

    @NonNull
    @Override
    public final HashMap<String, Object> getParams() {
        HashMap<String, Object> result = new HashMap<>();
        // When no token has been set, a fixed placeholder is stored, so the map value is never
        // null.
        result.put("guestLoginAccessToken", label != null ? label : "removed");
        return result;
    }

    @NonNull
    @Override
    public final HashMap getHeaders() {
        HashMap<String, String> parameter = new HashMap<>();
        parameter.put("provider", "Double Down Casino Guest");
        return parameter;
    }

    @NonNull
    @Override
    public final HashMap getExtras() {
        // The locate with the encrypted UDID sends the same parameters.
        return getHeaders();
    }
}
