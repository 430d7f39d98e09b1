package prilator;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import agesignals.AgeSignalsException;

import com.cydavan.modules.prilator.model.PrilaTorResult;
import com.cydavan.modules.login.v2.PrilaTorRequestCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.OnFailureListener;
import com.ironsource.eh;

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
            new Handler(Looper.getMainLooper()).postDelayed(new eh(4, this.context, prilaTorRequestCallback), 200L);
        } else {
            String str;
            // Only AgeSignalsException carries a status code, which is reported with its name.
            if (e instanceof AgeSignalsException) {
                Status status = ((AgeSignalsException) e).status;
                str = "FAILED!! requestAgeSignalsAccess All retries failed. Last error message : statusCode = " + status.a + ", statusMessage = " + PrilaTorHelper.errorCodeName(status.a);
            } else {
                str = "FAILED!! requestAgeSignalsAccess All retries failed. Last error message: " + e.getMessage();
            }
            prilaTorRequestCallback.invoke(new Object[]{PrilaTorResult.failed(str)});
        }
    }
}
