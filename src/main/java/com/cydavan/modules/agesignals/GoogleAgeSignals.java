/*
 * Asks the Google Play age signals API for the user's age data. It reports success, notChanged or
 * changed against the copy stored in casino data, or failed once the retries run out. The request
 * is asynchronous: checkAgeSignals returns at once, and the callback runs from the Task listeners,
 * which run on the main thread because no executor is given. A failure from the Task, or an
 * exception thrown while building the request, reposts checkAgeSignals on the main looper after
 * 200 ms, with the shared retryCount limiting how often that happens.
 */
package com.cydavan.modules.agesignals;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.cydavan.modules.LogWrapper;
import com.cydavan.modules.agesignals.model.AgeSignalsCheckResult;
import com.cydavan.modules.agesignals.model.GoogleAgeSignalsResponse;
import com.cydavan.modules.datamodules.Callback;
import com.cydavan.modules.doubledownbridge.DoubledownBridge;
import com.cydavan.modules.utils.StringUtils;
import com.google.android.gms.tasks.Task;
import com.google.android.play.agesignals.AgeSignalsException;
import com.google.android.play.agesignals.AgeSignalsManager;
import com.google.android.play.agesignals.AgeSignalsManagerFactory;
import com.google.android.play.agesignals.AgeSignalsRequest;
import com.google.android.play.agesignals.AgeSignalsResult;
import com.google.gson.Gson;

class GoogleAgeSignals {
    /**
     * Shared by every call. It is reset on success and after a final failure. One check makes
     * at most 4 attempts: 1 plus 3 retries.
     */
    private static int retryCount = 0;
    /**
     * With a value of 3, the callback receives failed on the fourth consecutive failure.
     */
    private static final int MAX_RETRIES = 3;

    public static void checkAgeSignals(Context context, Callback callback) {
        try {
            // The manager is built from the application context rather than from whatever context
            // the caller passed.
            AgeSignalsManager ageSignalsManager = AgeSignalsManagerFactory.create(context.getApplicationContext());
            // A request with no options set; its answer arrives only through the listeners added
            // below.
            Task<AgeSignalsResult> task = ageSignalsManager.checkAgeSignals(AgeSignalsRequest.builder().build());
            task.addOnSuccessListener
                (result -> {
                    // Builds the comparison value from the result's five fields. Whether it counts
                    // as unchanged depends on GoogleAgeSignalsResponse.equals against the stored
                    // copy.
                    GoogleAgeSignalsResponse googleAgeSignalsResponse = new GoogleAgeSignalsResponse(result.userStatus(), result.ageLower(), result.ageUpper(), result.installId(), result.mostRecentApprovalDate());
                    // The stored copy is read only after the result arrives, so it reflects
                    // whatever was saved before this moment.
                    GoogleAgeSignalsResponse oldValue = getResponseFromCasinoData();
                    AgeSignalsCheckResult<GoogleAgeSignalsResponse> askResult;
                    if (oldValue == null) {
                        askResult = AgeSignalsCheckResult.success(googleAgeSignalsResponse);
                    } else if (googleAgeSignalsResponse.equals(oldValue)) {
                        askResult = AgeSignalsCheckResult.notChanged(googleAgeSignalsResponse);
                    } else {
                        askResult = AgeSignalsCheckResult.changed(googleAgeSignalsResponse);
                    }
                    // The counter is reset before the callback runs, so a new check started from
                    // inside the callback begins with the full retry budget.
                    retryCount = 0;
                    callback.invoke(askResult);
                })
            .addOnFailureListener(e -> {
                if (retryCount < MAX_RETRIES) {
                    retryCount++;
                    // Each retry is a complete new call that builds a fresh manager and request,
                    // and the 200 ms delay stays fixed rather than growing.
                    new Handler(Looper.getMainLooper()).postDelayed(() -> checkAgeSignals(context, callback), 200);
                } else {
                    String msg = "";
                    // An AgeSignalsException carries a numeric status code, which
                    // errorCodeToString turns into a name for the message. Other exceptions
                    // contribute only their message text.
                    if (e instanceof AgeSignalsException) {
                        int code = ((AgeSignalsException) e).getStatusCode();
                        msg = "FAILED!! All retries failed. Last error message : statusCode = " + code + ", statusMessage = " + errorCodeToString(code);
                    } else {
                        msg = "FAILED!! All retries failed. Last error message: " + e.getMessage();
                    }
                    retryCount = 0;
                    callback.invoke(AgeSignalsCheckResult.failed(msg));
                }
            });
        }
        catch (Exception e) {
            // Retry after a short delay on the main thread
            if (retryCount < MAX_RETRIES) {
                // Handles exceptions thrown synchronously, such as during manager creation. They
                // use the same counter as Task failures, so both kinds together count toward
                // MAX_RETRIES.
                retryCount++;
                new Handler(Looper.getMainLooper()).postDelayed(() -> checkAgeSignals(context, callback), 200);
            } else {
                retryCount = 0;
                callback.invoke(AgeSignalsCheckResult.failed("FAILED!! All retries failed. Last error message : Error. " + e.toString()));
            }
        }
    }

    protected static void setResponseToCasinoData(GoogleAgeSignalsResponse response) {
        try {
            String currentAgeSignalsResponse = response.toJson();
            if (!StringUtils.isBlank(currentAgeSignalsResponse)) {
                DoubledownBridge.getInstance().getCasinoData().getAsyncedModule().setGoogleAgeSignalsResponse(currentAgeSignalsResponse);
            }
        } catch (Exception e) {
            LogWrapper.getInstance().sendAWSKinesisFireHose(e, "GooglePrilaTor.setResponseToCasinoData");
        }
    }

    private static GoogleAgeSignalsResponse getResponseFromCasinoData() {
        try {
            String currentAgeSignalsResponse = DoubledownBridge.getInstance().getCasinoData().getSyncedModule().getGoogleAgeSignalsResponse();
            Gson gson = new Gson();
            GoogleAgeSignalsResponse response = null;
            if(currentAgeSignalsResponse != null) {
                response = gson.fromJson(currentAgeSignalsResponse, GoogleAgeSignalsResponse.class);
            }
            return response;
        } catch (Exception e) {
            LogWrapper.getInstance().sendAWSKinesisFireHose(e, "GooglePrilaTor.getResponseFromCasinoData");
        }
        return null;
    }


    /**
     * Maps only the codes listed here; any other code, 0 included, gives UNKNOWN_ERROR.
     */
    private static String errorCodeToString(int code) {
        return switch (code) {
            case -1 -> "API_NOT_AVAILABLE";
            case -2 -> "PLAY_STORE_NOT_FOUND";
            case -3 -> "NETWORK_ERROR";
            case -4 -> "PLAY_SERVICES_NOT_FOUND";
            case -5 -> "CANNOT_BIND_TO_SERVICE";
            case -6 -> "PLAY_STORE_VERSION_OUTDATED";
            case -7 -> "PLAY_SERVICES_VERSION_OUTDATED";
            case -8 -> "CLIENT_TRANSIENT_ERROR";
            case -9 -> "APP_NOT_OWNED";
            case -10 -> "SDK_VERSION_OUTDATED";
            case -100 -> "INTERNAL_ERROR";
            default -> "UNKNOWN_ERROR";
        };
    }
}
