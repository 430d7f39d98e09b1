package com.cydavan.modules.login.v2;

import com.cydavan.modules.agesignals.model.PrilaTorResult;

import java.util.HashMap;

/**
 * Posted by PrilaTorResponseCallback for non-200 responses. The count drops here, so a callback
 * holding 1 retries with 0, and the next failure stops the loop.
 */
public final class PrilaTorDelayedRetryTask implements Runnable {
    public final LoginControllerV2 controller;
    public final int mode;
    public final int retryCount;
    public final HashMap params;
    public final PrilaTorResult prilaTorResult;
    public final ControllerStepCallback callback;

    public PrilaTorDelayedRetryTask(int mode, int retryCount, PrilaTorResult prilaTorResult, ControllerStepCallback callback,
                              LoginControllerV2 controller, HashMap params) {
        this.controller = controller;
        this.mode = mode;
        this.retryCount = retryCount;
        this.params = params;
        this.prilaTorResult = prilaTorResult;
        this.callback = callback;
    }

    @Override
    public final void run() {
        // The count is reduced only here; the poster passes it unchanged.
        int remainingRetryCount = retryCount - 1;
        controller.postLoginRequest(mode, remainingRetryCount, params, prilaTorResult, callback);
    }
}
