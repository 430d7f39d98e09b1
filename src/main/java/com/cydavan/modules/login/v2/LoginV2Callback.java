package com.cydavan.modules.login.v2;

import androidx.annotation.NonNull;

import app.login.RequestParams;

/**
 * A provider reports the outcome of its login here; the result's ResultStatus carries the code and
 * message.
 */
public interface LoginV2Callback {
    void onSuccess(@NonNull RequestParams result);
    void onFailure(@NonNull RequestParams result);
}
