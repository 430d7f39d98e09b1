/*
 * Handles a failed access request from AgeSignalsHelper.requestAccess. While the shared counter
 * allows, it calls requestAccess again on the main looper after 200 ms. Otherwise it reports a
 * failed AgeSignalsCheckResult through the callback, describing the last error.
 */
package agesignals;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.cydavan.modules.agesignals.model.AgeSignalsCheckResult;
import com.cydavan.modules.login.v2.AgeSignalsRequestCallback;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.play.agesignals.AgeSignalsException;

public final class FailureCallback implements OnFailureListener {

    public final Context context;
    public final AgeSignalsRequestCallback callback;

    public FailureCallback(Context context, AgeSignalsRequestCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public final void onFailure(Exception e) {
        int googleRetryCount = AgeSignalsHelper.googleRetryCount;
        AgeSignalsRequestCallback ageSignalsRequestCallback = this.callback;
        // The counter is the static shared with AgeSignalsHelper, so synchronous and asynchronous
        // failures draw on the same limit of 3.
        if (googleRetryCount < 3) {
            AgeSignalsHelper.googleRetryCount = googleRetryCount + 1;
            new Handler(Looper.getMainLooper()).postDelayed(() -> AgeSignalsHelper.requestAccess(context, ageSignalsRequestCallback), 200L);
        } else {
            String str;
            // A Play failure is described by its status code and the name from errorCodeName, so
            // code -3 gives "statusCode = -3, statusMessage = NETWORK_ERROR". Any other exception
            // falls back to its message.
            if (e instanceof AgeSignalsException) {
                int statusCode = ((AgeSignalsException) e).getStatusCode();
                str = "FAILED!! requestAgeSignalsAccess All retries failed. Last error message : statusCode = " + statusCode + ", statusMessage = " + AgeSignalsHelper.errorCodeName(statusCode);
            } else {
                str = "FAILED!! requestAgeSignalsAccess All retries failed. Last error message: " + e.getMessage();
            }
            // The counter is reset before the callback runs, so a later requestAccess starts with
            // the full number of retries.
            AgeSignalsHelper.googleRetryCount = 0;
            ageSignalsRequestCallback.invoke(new Object[]{AgeSignalsCheckResult.failed(str)});
        }
    }
}
