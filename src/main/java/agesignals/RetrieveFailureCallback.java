package agesignals;

import android.os.Handler;
import android.os.Looper;

import com.cydavan.modules.login.v2.AgeSignalsRequestCallback;
import com.cydavan.modules.agesignals.model.AgeSignalsCheckResult;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.play.agesignals.AgeSignalsException;
import com.google.android.play.agesignals.AgeSignalsManager;

/**
 * checkAgeSignals failed: retried 200 ms later on the main looper while fewer than 3 failures
 * are counted (the counter is shared with retrieveAgeSignals), then the caller gets a failed
 * result.
 */
public final class RetrieveFailureCallback implements OnFailureListener {
    public final AgeSignalsManager manager;
    public final AgeSignalsRequestCallback callback;

    public RetrieveFailureCallback(AgeSignalsManager manager, AgeSignalsRequestCallback callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public void onFailure(Exception e) {
        int count = AgeSignalsHelper.retrieveRetryCount;
        if (count < 3) {
            AgeSignalsHelper.retrieveRetryCount = count + 1;
            new Handler(Looper.getMainLooper()).postDelayed(() -> AgeSignalsHelper.retrieveAgeSignals(manager, callback), 200L);
        } else {
            String str;
            if (e instanceof AgeSignalsException) {
                int statusCode = ((AgeSignalsException) e).getStatusCode();
                str = "FAILED!! retrieveAgeSignals All retries failed. Last error message : statusCode = " + statusCode + ", statusMessage = " + AgeSignalsHelper.errorCodeName(statusCode);
            } else {
                str = "FAILED!! retrieveAgeSignals All retries failed. Last error message: " + e.getMessage();
            }
            AgeSignalsHelper.retrieveRetryCount = 0;
            callback.invoke(new Object[]{AgeSignalsCheckResult.failed(str)});
        }
    }
}
