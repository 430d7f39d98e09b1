/*
 * Login result for the email provider, created with status SUCCESS. The constructor copies the
 * provider's email, encrypted password, kid and encUdid and reads the stored keep token, so later
 * changes to the provider are not seen. With a keep token, headers and extras send only the token.
 * Without one they send the credentials, and extras also add eudid.
 */
package com.cydavan.modules.login.v2.email;

import androidx.annotation.NonNull;

import com.cydavan.modules.utils.SharedPreferenceUtils;

import app.login.RequestParams;
import app.login.ResultStatus;

import java.util.HashMap;

public final class EmailLoginResult extends RequestParams {
    public final String email;
    public final String password;
    public final String kid;
    public final String encUdid;

    public String keepToken = null;

    public EmailLoginResult(final @NonNull EmailLoginProvider target) {
        super(ResultStatus.SUCCESS);

        this.email = target.email;
        this.password = target.encPassword;
        this.kid = target.kid;
        this.encUdid = target.encUdid;

        // Get keep_token from the client store, if exists.
        this.keepToken = SharedPreferenceUtils.getInstance().getLocalStorageItem("emailLoginKeepToken");
    }

    @NonNull
    @Override
    public final HashMap<String, Object> getParams() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        String accessToken = this.loginAccessToken;
        // loginAccessToken comes from RequestParams; when it is null, the literal "removed" is
        // sent instead.
        params.put("emailLoginAccessToken", accessToken == null ? "removed" : accessToken);

        return params;
    }

    @NonNull
    @Override
    public final HashMap getHeaders() {
        HashMap headers = new HashMap();

        if (keepToken != null) {
            headers.put("login_keep_token", keepToken);
        } else {
            headers.put("email", email);
            headers.put("password", password);
            headers.put("kid", kid);
        }

        // Added after the branch so both header sets name the provider.
        headers.put("provider", "Email");

        return headers;
    }

    @Override
    public final @NonNull HashMap getExtras() {
        // getHeaders returns a fresh map each call, so adding eudid here does not change later
        // getHeaders results.
        final HashMap extras = getHeaders();

        if (keepToken == null) {
            extras.put("eudid", encUdid);
        }

        return extras;
    }
}
