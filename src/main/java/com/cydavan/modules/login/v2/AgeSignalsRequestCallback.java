/*
 * Receives the outcome of an age-signals check and, when the result is changed or a success, turns
 * the store's response into request parameters and hands them to an AgeSignalsPostTask on the main
 * looper. Every other outcome ends by invoking the ControllerStepCallback directly, so the login
 * flow continues whether or not anything is sent: no result, a failed check, a result that is
 * neither changed nor a success, or an exception. The posting path returns before that final
 * invoke and passes the callback on to the task instead.
 */
package com.cydavan.modules.login.v2;

import android.os.Handler;
import android.os.Looper;

import com.cydavan.modules.AppLogger;
import com.cydavan.modules.agesignals.model.AgeSignalsCheckResult;
import com.cydavan.modules.agesignals.model.AmazonAgeSignalsResponse;
import com.cydavan.modules.agesignals.model.GoogleAgeSignalsResponse;
import com.cydavan.modules.agesignals.model.SamsungAgeSignalsResponse;
import com.cydavan.modules.datamodules.Callback;
import com.cydavan.modules.utils.SystemUtils;

import java.net.URLEncoder;
import java.util.HashMap;

public final class AgeSignalsRequestCallback implements Callback {
    public final LoginControllerV2 controller;

    public final ControllerStepCallback callback;
    public final int mode;
    public final int retryCount;

    /**
     * mode and retryCount are not used here; they are forwarded unchanged to the posted task.
     */
    public AgeSignalsRequestCallback(LoginControllerV2 controller, ControllerStepCallback callback, int mode,
                             int retryCount) {

        this.controller = controller;
        this.callback = callback;
        this.mode = mode;
        this.retryCount = retryCount;
    }

    @Override
    public final void invoke(Object... args) {
        final LoginControllerV2 controller = this.controller;
        final int mode = this.mode;
        final int retryCount = this.retryCount;
        final ControllerStepCallback callback = this.callback;

        try {
            // A missing or null first argument means there is no check result, so the step
            // callback is invoked and login is not left waiting.
            if (args == null || args.length == 0 || args[0] == null) {
                AppLogger.getInstance().log("arguments is null", "LoginControllerV2.requestPrilaTor");

                callback.invoke(new Object[0]);
                return;
            }

            AgeSignalsCheckResult ageSignalsResult = (AgeSignalsCheckResult) args[0];

            if (ageSignalsResult.isFailed()) {
                AppLogger.getInstance().log("PrilaTor Result Failed!!:" + ageSignalsResult.getFailedMsg(),
                        "LoginControllerV2.requestPrilaTor");

                callback.invoke(new Object[0]);
                return;
            }

            // 변경되었거나 성공한 결과만 전송한다
            if (ageSignalsResult.isChanged() || ageSignalsResult.isSuccess()) {
                // 0: Google, 1: Amazon, 2: Samsung
                int installerSource = SystemUtils.getInstallerSource() - 1;

                // Stays null when installerSource is outside 0 to 2. URLEncoder.encode then
                // throws, the catch logs it, and the callback is invoked at the end.
                String rawResponse = null;

                // For example, a getInstallerSource() of 3 gives 2 and reads the result as a
                // SamsungAgeSignalsResponse. A result of another type throws ClassCastException
                // into the catch.
                switch (installerSource) {
                    case 0:
                        GoogleAgeSignalsResponse googleSignalResponse = (GoogleAgeSignalsResponse) ageSignalsResult.getSignalResponse();
                        rawResponse = googleSignalResponse.toJson();
                        break;
                    case 1:
                        AmazonAgeSignalsResponse amazonSignalResponse = (AmazonAgeSignalsResponse) ageSignalsResult.getSignalResponse();
                        rawResponse = amazonSignalResponse.toJson();
                        break;
                    case 2:
                        SamsungAgeSignalsResponse samsungSignalResponse = (SamsungAgeSignalsResponse) ageSignalsResult.getSignalResponse();
                        rawResponse = samsungSignalResponse.toJson();
                        break;
                }

                // 스토어 응답 JSON은 URL 인코딩해서 파라미터로 보낸다
                rawResponse = URLEncoder.encode(rawResponse, "UTF-8");

                // The controller wraps the encoded JSON into a parameter map, which travels with
                // the task.
                HashMap params = controller.buildRawResponseParams(rawResponse);

                new Handler(Looper.getMainLooper()).post(new AgeSignalsPostTask(mode, retryCount, ageSignalsResult,
                        callback, controller, params));

                AppLogger.getInstance().log("PrilaTorResult is " + (ageSignalsResult.isChanged() ? "changed" : "success"),
                        "LoginControllerV2.requestPrilaTor");
                // Returning here skips the final invoke, so this path does not complete the
                // callback a second time.
                return;
            }
        }
        catch (Exception e) {
            AppLogger.getInstance().logError("Exception!! msg : " + e.toString(), "LoginControllerV2.requestPrilaTor");
        }

        // Reached when the result is neither changed nor a success, or after an exception.
        callback.invoke(new Object[0]);
    }
}
