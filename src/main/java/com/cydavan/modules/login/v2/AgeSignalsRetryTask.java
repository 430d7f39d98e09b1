/*
 * Re-issues the age-signals login request after AgeSignalsSendCallback decides to retry, reusing
 * the captured mode, params, check result and callback.
 */
package com.cydavan.modules.login.v2;

import com.cydavan.modules.agesignals.model.AgeSignalsCheckResult;

import java.util.HashMap;

public final class AgeSignalsRetryTask implements Runnable {
    public final LoginControllerV2 controller;
    public final int mode;
    public final int retryCount;
    public final HashMap params;
    public final AgeSignalsCheckResult ageSignalsResult;
    public final ControllerStepCallback callback;

    public AgeSignalsRetryTask(int mode, int retryCount, AgeSignalsCheckResult ageSignalsResult, ControllerStepCallback callback,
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
        // A task built with retryCount 3 sends with 2. The poster passes its count undecremented,
        // so the count drops once per retry, here.
        int remainingRetryCount = retryCount - 1;
        controller.postLoginRequest(mode, remainingRetryCount, params, ageSignalsResult, callback);
    }
}
