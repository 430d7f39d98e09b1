/*
 * Runs email login for the LoginLauncher interface. startLogin succeeds at once when a keep token
 * is stored. Otherwise it checks the credentials, hashes and Base64-encodes the password, and asks
 * the credentials endpoint for an RSA public key; mobile config chooses between the plain flow and
 * the encrypted-udid flow. The key callbacks write kid, encPassword and encUdid back onto this
 * provider and build an EmailLoginResult from them. So credentials must be set before startLogin,
 * and these fields are only complete when the listener fires.
 */
package com.cydavan.modules.login.v2.email;

import android.app.Activity;
import android.util.Base64;

import androidx.annotation.NonNull;

import com.cydavan.modules.login.v2.LoginV2Callback;
import com.cydavan.modules.mobileconfig.MobileConfig;
import com.cydavan.modules.utils.HttpClient;
import com.cydavan.modules.utils.SecurityUtils;
import com.cydavan.modules.utils.SharedPreferenceUtils;
import com.cydavan.modules.utils.RequestQueue;

import app.login.LoginLauncher;
import app.login.RequestParams;
import app.login.ResultStatus;
import netutil.CommonUtils;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;

public final class EmailLoginProvider implements LoginLauncher {
    /**
     * The caller must assign this before startLogin; a null value, or a blank email or password,
     * ends in EMPTY_DATA.
     */
    public EmailCredentials credentials;
    public String email;
    /**
     * Holds the raw password from startLogin until a key callback replaces it with the
     * RSA-encrypted form of the hashed password.
     */
    public String encPassword;
    public String kid;
    public String encUdid;

    @Override
    public final void startLogout(final @NonNull Activity activity) {
        // Removing the token makes the next startLogin go through the key request again.
        SharedPreferenceUtils.getInstance().removeLocalStorageItem("emailLoginKeepToken");
    }

    @Override
    public final void startLogin(final @NonNull Activity activity, final @NonNull LoginV2Callback listener) {
        // Get keep_token from the client store, if exists, and if does,
        // finish the login process.
        final String keepToken = SharedPreferenceUtils.getInstance().getLocalStorageItem("emailLoginKeepToken");
        if (keepToken != null) {
            // On this shortcut the result carries whatever email, encPassword, kid and encUdid the
            // provider already holds, possibly null, and its headers send the stored token
            // instead.
            listener.onSuccess(new EmailLoginResult(this));
            return;
        }

        String password, udid;

        // Both branches validate and hash in the same way; this one also keeps the udid so the
        // callback can encrypt it alongside the password.
        if(MobileConfig.MobileConfigHolder.instance.configData.useEncUdid()) {
            if (credentials == null || CommonUtils.isBlank(credentials.email) || CommonUtils.isBlank(credentials.password)) {
                listener.onFailure(new RequestParams(ResultStatus.EMPTY_DATA));
                return;
            }
            udid = credentials.udid;
            this.email = credentials.email;
            this.encPassword = password = credentials.password;

            password = SecurityUtils.encryptMD5SaltedHash(password);
            // The salted hash is Base64-encoded as one unwrapped line, and the "=" padding becomes
            // ".", so an encoding ending in "==" ends in "..".
            password = Base64.encodeToString(password.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP)
                    .replaceAll("=", ".");

            // Starting with 3 retries allows at most four key requests in total, counted across
            // both the success and the error callback.
            requestRSAPublicKeyWithEncUdid(udid, password, listener, 3);
        } else {
            if (credentials == null || CommonUtils.isBlank(credentials.email) || CommonUtils.isBlank(credentials.password)) {
                listener.onFailure(new RequestParams(ResultStatus.EMPTY_DATA));
                return;
            }

            this.email = credentials.email;
            this.encPassword = password = credentials.password;

            password = SecurityUtils.encryptMD5SaltedHash(password);
            password = Base64.encodeToString(password.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP)
                    .replaceAll("=", ".");

            requestRSAPublicKey(password, listener, 3);
        }
    }

    public final void requestRSAPublicKey(
            final @NonNull String password,
            final @NonNull LoginV2Callback listener,
            final int retriesLeft
    ) {
        try {
            final RequestQueue rq = HttpClient.SingletonHolder.INSTANCE;

            // Every retry uses this same endpoint; the request is a GET with an empty header map.
            final String url = credentials.endpoint;

            // This provider is passed as both target and provider, so the callback writes its
            // results here and builds the result from the same object.
            final RequestQueue.ResponseListener onSuccess = new PublicKeyCallback(this,
                    password, listener, this, retriesLeft);

            final RequestQueue.ResponseListener onError = new PublicKeyRetryCallback(this,
                    retriesLeft, password, listener);

            final HashMap params = new HashMap<>();
            final RequestQueue.PendingRequest request = new RequestQueue.PendingRequest();
            request.url = url;
            request.method = "get";
            request.headers = params;
            request.successListener = onSuccess;
            request.errorListener = onError;

            rq.submit(request);
        } catch (final Exception e) {
            e.toString();
        }
    }

    public final void requestRSAPublicKeyWithEncUdid(
            final String udid,
            final @NonNull String password,
            final @NonNull LoginV2Callback listener,
            final int retriesLeft
    ){
        try {
            final RequestQueue rq = HttpClient.SingletonHolder.INSTANCE;

            final String url = credentials.endpoint;

            final RequestQueue.ResponseListener onSuccess = new EncUdidPublicKeyCallback(this,
                    password, udid, listener, this, retriesLeft);

            final RequestQueue.ResponseListener onError = new EncUdidRetryCallback(this,
                    retriesLeft, udid, password, listener);

            final HashMap params = new HashMap<>();
            final RequestQueue.PendingRequest request = new RequestQueue.PendingRequest();
            request.url = url;
            request.method = "get";
            request.headers = params;
            request.successListener = onSuccess;
            request.errorListener = onError;

            rq.submit(request);
        } catch (final Exception e) {
            e.toString();
        }
    }
}
