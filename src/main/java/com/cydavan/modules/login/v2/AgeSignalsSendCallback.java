/*
 * Decides, after an age-signals send reply, whether to try again through AgeSignalsRetryTask on
 * the main looper or to stop and invoke the ControllerStepCallback. The decision depends on
 * retryCount alone; responseCode and data appear only in the failure log.
 */
package com.cydavan.modules.login.v2;

import android.os.Handler;
import android.os.Looper;

import com.cydavan.modules.AppLogger;
import com.cydavan.modules.agesignals.model.AgeSignalsCheckResult;
import com.cydavan.modules.utils.RequestQueue;

import java.util.HashMap;

public final class AgeSignalsSendCallback implements RequestQueue.ResponseListener {
    public final LoginControllerV2 controller;
    public final int retryCount;
    public final ControllerStepCallback callback;
    public final int mode;
    public final HashMap params;
    public final AgeSignalsCheckResult ageSignalsResult;

    public AgeSignalsSendCallback(int retryCount, int mode, AgeSignalsCheckResult ageSignalsResult, ControllerStepCallback callback,
                          LoginControllerV2 controller, HashMap params) {

        this.controller = controller;
        this.retryCount = retryCount;
        this.callback = callback;
        this.mode = mode;
        this.params = params;
        this.ageSignalsResult = ageSignalsResult;
    }

    @Override
    public final void onResponse(int responseCode, String data) {
        final LoginControllerV2 controller = this.controller;
        final int retryCount = this.retryCount;
        final ControllerStepCallback callback = this.callback;
        final int mode = this.mode;
        final HashMap params = this.params;
        final AgeSignalsCheckResult ageSignalsResult = this.ageSignalsResult;

        // Computed only for this test: retryCount 1 gives 0 and stops, while retryCount 2 gives 1
        // and retries. The original retryCount, not this value, goes to the task, which subtracts
        // one itself.
        int remainingRetryCount = retryCount - 1;
        if (remainingRetryCount < 1) {
            String remainMsg = "responseCode : " + responseCode + " data : " + data;
            AppLogger.getInstance().log("FAILED!! all retried sendPrilaTor." + remainMsg, "LoginControllerV2.sendPrilaTor");

            // Stopping still invokes the callback, so the login step continues.
            callback.invoke(new Object[0]);
            return;
        }

        // 재시도 횟수는 AgeSignalsRetryTask에서 차감된다
        new Handler(Looper.getMainLooper()).post(new AgeSignalsRetryTask(mode, retryCount, ageSignalsResult,
                callback, controller, params));
    }
}
