package com.cydavan.modules.login.v2;

import com.cydavan.modules.agesignals.model.AgeSignalsCheckResult;

import java.util.HashMap;

/**
 * Posted to the main looper by AgeSignalsRequestCallback for the first send of the age signal. The
 * count is passed on unchanged; only the retry tasks use one up.
 */
public final class AgeSignalsPostTask implements Runnable {
    public final LoginControllerV2 controller;
    public final int mode;
    public final int retryCount;
    public final HashMap params;
    public final AgeSignalsCheckResult ageSignalsResult;
    public final ControllerStepCallback callback;

    public AgeSignalsPostTask(int mode, int retryCount, AgeSignalsCheckResult ageSignalsResult, ControllerStepCallback callback,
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
        controller.postLoginRequest(mode, retryCount, params, ageSignalsResult, callback);
    }
}
