package com.cydavan.modules.login.v2;

import com.cydavan.modules.agesignals.model.AgeSignalsCheckResult;

import java.util.HashMap;

/**
 * Posted by AgeSignalsResponseCallback for non-200 responses. The count drops here, so a callback
 * holding 1 retries with 0, and the next failure stops the loop.
 */
public final class AgeSignalsDelayedRetryTask implements Runnable {
    public final LoginControllerV2 controller;
    public final int mode;
    public final int retryCount;
    public final HashMap params;
    public final AgeSignalsCheckResult ageSignalsResult;
    public final ControllerStepCallback callback;

    public AgeSignalsDelayedRetryTask(int mode, int retryCount, AgeSignalsCheckResult ageSignalsResult, ControllerStepCallback callback,
                              LoginControllerV2 controller, HashMap params) {
        this.controller = controller;
        this.mode = mode;
        this.retryCount = retryCount;
        this.params = params;
        this.ageSignalsResult = ageSignalsResult;
        this.callback = callback;
    }

    @Override
    public final void run() {
        // The count is reduced only here; the poster passes it unchanged.
        int remainingRetryCount = retryCount - 1;
        controller.postLoginRequest(mode, remainingRetryCount, params, ageSignalsResult, callback);
    }
}
