/*
 * Drives the Google Play age-signals flow and reads its cached result. requestAccess asks Play for
 * access and attaches AgeSignalsCallback and FailureCallback, which either go on to
 * retrieveAgeSignals or call requestAccess again. retrieveAgeSignals attaches RetrieveCallback and
 * RetrieveFailureCallback in the same way. An exception thrown while starting either task is
 * retried on the main looper after 200 ms, within the limit set by the static counters below. Once
 * that limit is reached, the callback gets a failed AgeSignalsCheckResult and the counter goes
 * back to 0.
 */
package agesignals;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.bridge.DoubledownBridge;

import com.cydavan.MainApplication;
import com.cydavan.modules.AppLogger;
import com.cydavan.modules.agesignals.model.AgeSignalsCheckResult;
import com.cydavan.modules.agesignals.model.GoogleAgeSignalsResponse;
import com.cydavan.modules.login.v2.AgeSignalsRequestCallback;
import com.google.android.gms.tasks.Task;
import com.google.android.play.agesignals.AgeSignalsManager;
import com.google.android.play.agesignals.AgeSignalsManagerFactory;
import com.google.android.play.agesignals.AgeSignalsRequest;
import com.google.gson.Gson;

public final class AgeSignalsHelper {
    /**
     * Process-wide counters, read and written without synchronisation; googleRetryCount is shared
     * with FailureCallback and AgeSignalsCallback, retrieveRetryCount with RetrieveCallback and
     * RetrieveFailureCallback.
     */
    public static int googleRetryCount = 0;
    public static int retrieveRetryCount = 0;

    /**
     * Builds the manager from the application context but also needs the current activity from
     * MainApplication. A missing activity throws inside the try, so it is handled like any other
     * start-up failure and retried.
     */
    public static void requestAccess(Context context, AgeSignalsRequestCallback callback) {
        try {
            AgeSignalsManager manager = AgeSignalsManagerFactory.create(context.getApplicationContext());
            Activity activity = MainApplication.getActivity();
            if (activity == null) {
                throw new NullPointerException("Null activity");
            }
            // Passing the activity lets Play show its age-sharing prompt. Failures carry codes that
            // errorCodeName can name.
            Task task = manager.requestAgeSignalsAccess(activity);
            task.addOnSuccessListener(new AgeSignalsCallback(manager, callback)).addOnFailureListener(new FailureCallback(context, callback));
        } catch (Exception e) {
            // With the counter starting at 0, failures raise it to 1, 2 and 3, each followed by a
            // retry, and the fourth consecutive failure reports failed, so there are four attempts
            // in all. The retry is posted to the main looper whatever thread the failure happened
            // on.
            int i = googleRetryCount;
            if (i < 3) {
                googleRetryCount = i + 1;
                new Handler(Looper.getMainLooper()).postDelayed(() -> requestAccess(context, callback), 200L);
            } else {
                googleRetryCount = 0;
                callback.invoke(new Object[]{AgeSignalsCheckResult.failed("FAILED!! requestAgeSignalsAccess All retries failed. Last error message : Error. " + e.getMessage())});
            }
        }
    }

    /**
     * Maps an AgeSignalsException status code to a readable name for failure messages; any code
     * not listed, including 0, gives UNKNOWN_ERROR.
     */
    public static String errorCodeName(int code) {
        switch (code) {
            case -100:
                return "INTERNAL_ERROR";
            case -10:
                return "SDK_VERSION_OUTDATED";
            case -9:
                return "APP_NOT_OWNED";
            case -8:
                return "CLIENT_TRANSIENT_ERROR";
            case -7:
                return "PLAY_SERVICES_VERSION_OUTDATED";
            case -6:
                return "PLAY_STORE_VERSION_OUTDATED";
            case -5:
                return "CANNOT_BIND_TO_SERVICE";
            case -4:
                return "PLAY_SERVICES_NOT_FOUND";
            case -3:
                return "NETWORK_ERROR";
            case -2:
                return "PLAY_STORE_NOT_FOUND";
            case -1:
                return "API_NOT_AVAILABLE";
            default:
                return "UNKNOWN_ERROR";
        }
    }

    /**
     * Loads the last stored Google response as JSON from the bridge storage and parses it with
     * Gson. A missing entry gives null, and so does any exception while reading or parsing, which
     * is also logged.
     */
    public static GoogleAgeSignalsResponse getCachedGoogleResponse() {
        try {
            String json = DoubledownBridge.getInstance().storage.reader.readString("googlePrilaTorResponse-v0.4");
            Gson gson = new Gson();
            if (json != null) {
                return gson.fromJson(json, GoogleAgeSignalsResponse.class);
            }
        } catch (Exception e) {
            AppLogger.getInstance().logException(e, "GooglePrilaTor.getResponseFromCasinoData");
        }
        return null;
    }

    /**
     * Mirrors requestAccess but counts failures in retrieveRetryCount, which RetrieveCallback resets
     * on success.
     */
    public static void retrieveAgeSignals(AgeSignalsManager manager, AgeSignalsRequestCallback callback) {
        try {
            Task task = manager.checkAgeSignals(AgeSignalsRequest.builder().build());
            task.addOnSuccessListener(new RetrieveCallback(callback)).addOnFailureListener(new RetrieveFailureCallback(manager, callback));
        } catch (Exception e) {
            int i = retrieveRetryCount;
            if (i < 3) {
                retrieveRetryCount = i + 1;
                new Handler(Looper.getMainLooper()).postDelayed(() -> retrieveAgeSignals(manager, callback), 200L);
            } else {
                retrieveRetryCount = 0;
                callback.invoke(new Object[]{AgeSignalsCheckResult.failed("FAILED!! retrieveAgeSignals All retries failed. Last error message : Error. " + e.getMessage())});
            }
        }
    }
}
