/*
 * Error listener for the encrypted-udid key request. It ignores the status code and body, and
 * resubmits the same request with one fewer retry until the count reaches zero, when it reports
 * FAILED.
 */
package com.cydavan.modules.login.v2.email;

import com.cydavan.modules.login.v2.LoginV2Callback;
import com.cydavan.modules.utils.RequestQueue;

import app.login.RequestParams;
import app.login.ResultStatus;

public final class EncUdidRetryCallback implements RequestQueue.ResponseListener {
    public final EmailLoginProvider provider;
    public final int retriesLeft;
    public final String udid;
    public final String password;
    public final LoginV2Callback listener;

    public EncUdidRetryCallback(
            final EmailLoginProvider provider,
            final int retriesLeft,
            final String udid,
            final String password,
            final LoginV2Callback listener)
    {
        this.provider = provider;
        this.retriesLeft = retriesLeft;
        this.udid = udid;
        this.password = password;
        this.listener = listener;
    }

    @Override
    public final void onResponse(final int statusCode, final String responseBody) {
        // Shares the counter with EncUdidPublicKeyCallback, so starting at 3, any mix of retried
        // failures ends after at most four requests.
        if (retriesLeft > 0) {
            provider.requestRSAPublicKeyWithEncUdid(udid, password, listener, retriesLeft - 1);
        } else {
            listener.onFailure(new RequestParams(ResultStatus.FAILED));
        }
    }
}
