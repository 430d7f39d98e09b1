package agesignals;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.cydavan.modules.agesignals.model.PrilaTorResult;
import com.cydavan.modules.login.v2.PrilaTorRequestCallback;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.play.agesignals.AgeSignalsException;

public final class FailureCallback implements OnFailureListener {

    public final Context context;
    public final PrilaTorRequestCallback callback;

    public FailureCallback(Context context, PrilaTorRequestCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public final void onFailure(Exception e) {
        int googleRetryCount = PrilaTorHelper.googleRetryCount;
        PrilaTorRequestCallback prilaTorRequestCallback = this.callback;
        // The counter is the static shared with PrilaTorHelper, so synchronous and asynchronous
        // failures draw on the same limit of 3.
        if (googleRetryCount < 3) {
            PrilaTorHelper.googleRetryCount = googleRetryCount + 1;
            // Posted 200 ms later on the main looper, not run inline.
            new Handler(Looper.getMainLooper()).postDelayed(() -> PrilaTorHelper.requestAccess(context, prilaTorRequestCallback), 200L);
        } else {
            String str;
            // Only AgeSignalsException carries a status code, which is reported with its name.
            if (e instanceof AgeSignalsException) {
                int statusCode = ((AgeSignalsException) e).getStatusCode();
                str = "FAILED!! requestAgeSignalsAccess All retries failed. Last error message : statusCode = " + statusCode + ", statusMessage = " + PrilaTorHelper.errorCodeName(statusCode);
            } else {
                str = "FAILED!! requestAgeSignalsAccess All retries failed. Last error message: " + e.getMessage();
            }
            PrilaTorHelper.googleRetryCount = 0;
            prilaTorRequestCallback.invoke(new Object[]{PrilaTorResult.failed(str)});
        }
    }
}
