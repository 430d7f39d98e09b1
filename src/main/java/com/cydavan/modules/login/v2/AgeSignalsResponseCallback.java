/*
 * Handles the server's reply to an age-signals post. A non-200 reply with retries left reposts the
 * request on the main looper through AgeSignalsDelayedRetryTask and stops there. A 200 reply saves
 * the store's own response JSON locally under a store-specific key. Either a 200 reply or an
 * exhausted retry count ends by invoking the ControllerStepCallback, so login moves on. The reply
 * body in data is never read.
 */
package com.cydavan.modules.login.v2;

import android.os.Handler;
import android.os.Looper;

import com.cydavan.modules.AppLogger;
import com.cydavan.modules.agesignals.model.AgeSignalsCheckResult;
import com.cydavan.modules.agesignals.model.AmazonAgeSignalsResponse;
import com.cydavan.modules.agesignals.model.GoogleAgeSignalsResponse;
import com.cydavan.modules.agesignals.model.SamsungAgeSignalsResponse;
import com.cydavan.modules.utils.RequestQueue;
import com.cydavan.modules.utils.SystemUtils;
import app.bridge.DoubledownBridge;
import netutil.CommonUtils;

import java.util.HashMap;

public final class AgeSignalsResponseCallback implements RequestQueue.ResponseListener {
    public final LoginControllerV2 controller;
    public final int retryCount;
    public final AgeSignalsCheckResult ageSignalsResult;
    public final ControllerStepCallback callback;
    public final int mode;
    public final HashMap params;

    /**
     * The fields hold everything the delayed retry needs to rebuild the same request: mode,
     * params, check result and callback.
     */
    public AgeSignalsResponseCallback(int retryCount, int mode, AgeSignalsCheckResult ageSignalsResult, ControllerStepCallback
            callback, LoginControllerV2 controller, HashMap params) {

        this.controller = controller;
        this.retryCount = retryCount;
        this.ageSignalsResult = ageSignalsResult;
        this.callback = callback;
        this.mode = mode;
        this.params = params;
    }

    @Override
    public final void onResponse(int responseCode, String data) {
        final LoginControllerV2 controller = this.controller;
        final int retryCount = this.retryCount;
        final AgeSignalsCheckResult ageSignalsResult = this.ageSignalsResult;
        final ControllerStepCallback callback = this.callback;
        final int mode = this.mode;
        final HashMap params = this.params;

        // retryCount goes to the task unchanged because the task subtracts one itself. A callback
        // holding 2 causes a re-post with 1.
        if (responseCode != 200 && retryCount >= 1) {
            new Handler(Looper.getMainLooper()).post(new AgeSignalsDelayedRetryTask(mode, retryCount, ageSignalsResult,
                    callback, controller, params));
            return;
        }

        if (responseCode == 200) {
            // 0: Google, 1: Amazon, 2: Samsung
            int installerSource = SystemUtils.getInstallerSource() - 1;

            // installerSource values 0, 1 and 2 select Google, Amazon and Samsung. Any other value
            // stores nothing but still logs and invokes the callback.
            switch (installerSource) {
                case 0:
                    GoogleAgeSignalsResponse googleSignalResponse = (GoogleAgeSignalsResponse) ageSignalsResult.getSignalResponse();
                    // Each branch catches its own exception, so a failed serialization or write is
                    // logged and the callback below is still invoked.
                    try {
                        String json = googleSignalResponse.toJson();
                        if (!CommonUtils.isBlank(json)) {
                            // Blank JSON is not written, which leaves any earlier value under this
                            // key in place. putValueAsync is not awaited.
                            DoubledownBridge.getInstance().storage.writer.putValueAsync("googlePrilaTorResponse-v0.4", json);
                        }
                    } catch (Exception e) {
                        AppLogger.getInstance().logException(e, "GooglePrilaTor.setResponseToCasinoData");
                    }
                    break;
                case 1:
                    AmazonAgeSignalsResponse amazonSignalResponse = (AmazonAgeSignalsResponse) ageSignalsResult.getSignalResponse();
                    try {
                        String json = amazonSignalResponse.toJson();
                        if (!CommonUtils.isBlank(json)) {
                            DoubledownBridge.getInstance().storage.writer.putValueAsync("amazonPrilaTorResponse", json);
                        }
                    } catch (Exception e) {
                        AppLogger.getInstance().logException(e, "AmazonPrilaTor.setResponseToCasinoData");
                    }
                    break;
                case 2:
                    SamsungAgeSignalsResponse samsungSignalResponse = (SamsungAgeSignalsResponse) ageSignalsResult.getSignalResponse();
                    try {
                        String json = samsungSignalResponse.toJson();
                        if (!CommonUtils.isBlank(json)) {
                            DoubledownBridge.getInstance().storage.writer.putValueAsync("samsungPrilaTorResponse", json);
                        }
                    } catch (Exception e) {
                        AppLogger.getInstance().logException(e, "SamsungPrilaTor.setResponseToCasinoData");
                    }
                    break;
            }
            AppLogger.getInstance().log("called setResponseToCasinoData", "LoginControllerV2.sendPrilaTor");
        }
        else if (retryCount < 1) {
            // Only non-200 replies with retryCount below 1 reach here, because non-200 replies
            // with retries left already returned above.
            AppLogger.getInstance().log("FAILED!! retry count is 0", "LoginControllerV2.sendPrilaTor");
        }
        // Runs for a 200 reply and for an exhausted retry, handing control back to the step
        // callback.
        callback.invoke(new Object[0]);
    }
}
