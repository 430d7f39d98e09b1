/*
 * Handles the public key response of the encrypted-udid flow. A 200 reply whose JSON has status
 * "success" and a data object yields an RSA-encrypted password, an RSA-encrypted udid and a kid.
 * These are written onto the target provider before an EmailLoginResult goes to the listener.
 * Non-200 codes, malformed JSON or missing data, and encryption errors fail at once with their own
 * status. Other exceptions re-request the key until retriesLeft reaches zero.
 */
package com.cydavan.modules.login.v2.email;

import com.cydavan.modules.AppLogger;
import com.cydavan.modules.login.v2.LoginV2Callback;
import com.cydavan.modules.utils.MapUtils;
import com.cydavan.modules.utils.SecurityUtils;
import com.cydavan.modules.utils.RequestQueue;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import app.login.RequestParams;
import app.login.ResultStatus;

import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.util.Map;

public final class EncUdidPublicKeyCallback implements RequestQueue.ResponseListener {
    public final EmailLoginProvider target;
    public final String password;
    public final String udid;
    public final LoginV2Callback listener;
    public final EmailLoginProvider provider;
    public final int retriesLeft;

    public EncUdidPublicKeyCallback(
            final EmailLoginProvider target,
            final String password,
            final String udid,
            final LoginV2Callback listener,
            final EmailLoginProvider provider,
            final int retriesLeft
    ){
        this.target = target;
        this.password = password;
        this.udid = udid;
        this.listener = listener;
        this.provider = provider;
        this.retriesLeft = retriesLeft;
    }

    @Override
    public final void onResponse(int statusCode, String responseBody) {
        final EmailLoginProvider provider = this.provider, target = this.target;
        final String password = this.password, udid = this.udid;
        final LoginV2Callback listener = this.listener;

        ResultStatus status;
        String message;

        try {
            // A non-200 code such as 503 becomes INVALID_CODE with the message "invalidCode 503",
            // and this path does not retry.
            if (statusCode != HttpURLConnection.HTTP_OK) {
                throw new IllegalStateException(String.valueOf(statusCode));
            }

            final GsonBuilder gson = new GsonBuilder();
            gson.disableHtmlEscaping();
            final Type type = new TypeToken<Map<String, Object>>() {}.getType();
            // Malformed JSON makes Gson throw JsonSyntaxException, which is reported as
            // INVALID_DATA.
            final Map response = (Map) gson.create().fromJson(responseBody, type);

            // A status other than "success", such as "fail", throws a plain Exception "E-fail",
            // which lands in the last catch and retries. A missing status makes the message
            // expression throw NullPointerException, which lands there too.
            if (!MapUtils.hasNonNullValue("status", response) || !"success".equals(response.get("status").toString())) {
                throw new Exception("E-" + response.get("status").toString());
            }

            if (!MapUtils.hasNonNullValue("data", response)) {
                throw new JsonSyntaxException("the result doesn't have \"data\"");
            }

            final String publicKey = ((Map) response.get("data")).get("public_key").toString();

            // The fields are written one by one, so if kid is missing, the encrypted values are
            // already set when the NullPointerException sends control to the retry path; the next
            // attempt overwrites them.
            target.encPassword = SecurityUtils.encryptRSA(password, publicKey);
            target.encUdid = SecurityUtils.encryptRSA(udid, publicKey);
            target.kid = ((Map) response.get("data")).get("kid").toString();

            // Built only after all three fields are set, because the constructor copies them.
            final EmailLoginResult requestParams = new EmailLoginResult(provider);

            listener.onSuccess(requestParams);

            return;

        } catch (final JsonSyntaxException e) {
            status = ResultStatus.INVALID_DATA;
            message = "invalidData " + e.getMessage();
        } catch (final IllegalStateException e) {
            status = ResultStatus.INVALID_CODE;
            message = "invalidCode " + e.getMessage();
        } catch (final SecurityUtils.RSAEncryptException e) {
            status = ResultStatus.INTERNAL_ERROR_01;
            message = "internalError " + e.getMessage();
        } catch (final Exception e) {
            e.getMessage();
            // With 3 left, the next request carries 2; at 0 the exception is logged and
            // INTERNAL_ERROR_02 is reported.
            if(retriesLeft > 0){
                target.requestRSAPublicKeyWithEncUdid(udid, password, listener, retriesLeft - 1);
                return;
            }

            AppLogger.getInstance().logException(e, "EmailLoginProvider.requestRSAPublicKeyWithEncUdid");

            listener.onFailure(new RequestParams(ResultStatus.INTERNAL_ERROR_02));

            return;
        }

        // Reached only from the three specific catches, which report their status without retrying
        // and then log the message.
        listener.onFailure(new RequestParams(status));

        AppLogger.getInstance().logError(message, "EmailLoginProvider.requestRSAPublicKeyWithEncUdid");
    }
}
