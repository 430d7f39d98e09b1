/*
 * Error listener for the plain key request. It ignores the code and body, resubmits with
 * retriesLeft minus one while that is above zero, and otherwise reports FAILED.
 */
package com.cydavan.modules.login.v2.email;

import com.cydavan.modules.login.v2.LoginV2Callback;
import com.cydavan.modules.utils.RequestQueue;

import app.login.RequestParams;
import app.login.ResultStatus;

public final class PublicKeyRetryCallback implements RequestQueue.ResponseListener {
    public final EmailLoginProvider provider;
    public final int retriesLeft;
    public final String password;
    public final LoginV2Callback listener;

    public PublicKeyRetryCallback(
            final EmailLoginProvider provider,
            final int retriesLeft,
            final String password,
            final LoginV2Callback listener)
    {
        this.provider = provider;
        this.retriesLeft = retriesLeft;
        this.password = password;
        this.listener = listener;
    }

    @Override
    public final void onResponse(final int statusCode, final String responseBody) {
        // Starting at 3, an error on every attempt gives requests with 3, 2, 1 and 0 left, then
        // FAILED.
        if (retriesLeft > 0) {
            provider.requestRSAPublicKey(password, listener, retriesLeft - 1);
        } else {
            listener.onFailure(new RequestParams(ResultStatus.FAILED));
        }
    }
}
