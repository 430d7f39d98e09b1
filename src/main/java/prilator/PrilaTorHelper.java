package prilator;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.emoji2.text.p_2;

import bridge.AppBridge;

import com.cydavan.MainApplication;
import com.cydavan.modules.AppLogger;
import com.cydavan.modules.prilator.model.PrilaTorResult;
import com.cydavan.modules.prilator.model.GooglePrilaTorResponse;
import com.cydavan.modules.login.v2.PrilaTorRequestCallback;
import com.google.android.gms.internal.playcore_age_signals.zzo;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.messaging.x_2;
import com.ironsource.ah;
import com.ironsource.sh;

import agesignals.ActivityRequest;
import agesignals.AgeSignalsClient;
import agesignals.AgeSignalsManager;
import agesignals.RequestAccessTask;
import agesignals.RetrieveSignalsTask;

public final class PrilaTorHelper {
    /**
     * Process-wide counters, read and written without synchronisation; googleRetryCount is shared
     * with FailureCallback and PrilaTorCallback.
     */
    public static int googleRetryCount = 0;
    public static int retrieveRetryCount = 0;

    public static void requestAccess(Context context, PrilaTorRequestCallback callback) {
        try {
            AgeSignalsClient client = new AgeSignalsClient(context.getApplicationContext());
            AgeSignalsManager manager = new AgeSignalsManager(client);
            Activity activity = MainApplication.getActivity();
            // A missing activity throws, so the catch below treats it like any other failure and
            // counts it toward the limit.
            if (activity == null) {
                throw new NullPointerException("Null activity");
            }
            ActivityRequest activityRequest = new ActivityRequest(activity);
            Task task;
            zzo service = client.service;
            // Without a service or with an outdated store, the task fails with codes -2 or -6,
            // which errorCodeName can name.
            if (service == null) {
                // PLAY_STORE_NOT_FOUND
                task = AgeSignalsClient.failedTask(-2);
            } else if (client.isPlayStoreVersionSupported()) {
                TaskCompletionSource taskCompletionSource = new TaskCompletionSource();
                service.zzt(new RequestAccessTask(client, taskCompletionSource, taskCompletionSource, activityRequest), taskCompletionSource);
                task = taskCompletionSource.getTask();
            } else {
                // PLAY_STORE_VERSION_OUTDATED
                task = AgeSignalsClient.failedTask(-6);
            }
            // The success path may go on to retrieveAgeSignals, and failures go to
            // FailureCallback, which uses the same counter.
            task.addOnSuccessListener(new PrilaTorCallback(manager, callback)).addOnFailureListener(new FailureCallback(context, callback));
        } catch (Exception e) {
            int i = googleRetryCount;
            // Up to 3 delayed attempts are counted here; after that the callback receives a failed
            // result with the last message.
            if (i < 3) {
                googleRetryCount = i + 1;
                new Handler(Looper.getMainLooper()).postDelayed(new sh(4, context, callback), 200L);
            } else {
                callback.invoke(new Object[]{PrilaTorResult.failed("FAILED!! requestAgeSignalsAccess All retries failed. Last error message : Error. " + e.getMessage())});
            }
        }
    }

    /**
     * Any code not listed, including 0, maps to UNKNOWN_ERROR.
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
     * Returns null when nothing is stored or, after logging, when parsing throws.
     */
    public static GooglePrilaTorResponse getCachedGoogleResponse() {
        try {
            // The key carries a version suffix, so data stored under any other key is not read.
            String json = AppBridge.getInstance().bridgeComponents.casinoData.getString("googlePrilaTorResponse-v0.4");
            com.google.gson.i_2 gson = new com.google.gson.i_2();
            if (json != null) {
                return (GooglePrilaTorResponse) gson.d(GooglePrilaTorResponse.class, json);
            }
        } catch (Exception e) {
            AppLogger.getInstance().logException(e, "GooglePrilaTor.getResponseFromCasinoData");
        }
        return null;
    }

    /**
     * Mirrors requestAccess but counts synchronous failures in retrieveRetryCount, which none of
     * the shown code resets.
     */
    public static void retrieveAgeSignals(AgeSignalsManager manager, PrilaTorRequestCallback callback) {
        try {
            p_2 retrieveRequest = new p_2();
            AgeSignalsClient client = (AgeSignalsClient) manager.client;
            Task task;
            zzo service = client.service;
            if (service == null) {
                // PLAY_STORE_NOT_FOUND
                task = AgeSignalsClient.failedTask(-2);
            } else if (client.isPlayStoreVersionSupported()) {
                TaskCompletionSource taskCompletionSource = new TaskCompletionSource();
                service.zzt(new RetrieveSignalsTask(client, taskCompletionSource, taskCompletionSource, retrieveRequest), taskCompletionSource);
                task = taskCompletionSource.getTask();
            } else {
                // PLAY_STORE_VERSION_OUTDATED
                task = AgeSignalsClient.failedTask(-6);
            }
            task.addOnSuccessListener(new com.appsflyer.internal.a_2(callback)).addOnFailureListener(new x_2(manager, callback));
        } catch (Exception e) {
            int i = retrieveRetryCount;
            if (i < 3) {
                retrieveRetryCount = i + 1;
                // Posts a delayed task 200 ms later on the main looper while fewer than 3
                // synchronous failures have been counted.
                new Handler(Looper.getMainLooper()).postDelayed(new ah(4, manager, callback), 200L);
            } else {
                callback.invoke(new Object[]{PrilaTorResult.failed("FAILED!! retrieveAgeSignals All retries failed. Last error message : Error. " + e.getMessage())});
            }
        }
    }
}
