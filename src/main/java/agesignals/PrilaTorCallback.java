package agesignals;

import com.cydavan.modules.agesignals.model.PrilaTorResult;
import com.cydavan.modules.agesignals.model.GooglePrilaTorResponse;
import com.cydavan.modules.login.v2.PrilaTorRequestCallback;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.play.agesignals.AgeSignalsAccessResult;
import com.google.android.play.agesignals.AgeSignalsManager;

/**
 * Answer of requestAgeSignalsAccess. request must be the AgeSignalsManager and callback the
 * PrilaTorRequestCallback; any other types cause ClassCastException.
 */
public final class PrilaTorCallback implements OnSuccessListener {

    public final Object request;

    public final Object callback;

    public PrilaTorCallback(Object request, Object callback) {
        this.request = request;
        this.callback = callback;
    }

    @Override
    public void onSuccess(Object result) {
        PrilaTorResult age;
        AgeSignalsManager manager = (AgeSignalsManager) this.request;
        PrilaTorRequestCallback prilaTorRequestCallback = (PrilaTorRequestCallback) this.callback;
        AgeSignalsAccessResult response = (AgeSignalsAccessResult) result;
        Integer userStatus = response.ageSignalsStatus();
        // Status 1 triggers a full signal retrieval instead of reporting now.
        if (userStatus == 1) {
            PrilaTorHelper.retrieveAgeSignals(manager, prilaTorRequestCallback);
            return;
        }
        GooglePrilaTorResponse age2 = new GooglePrilaTorResponse(userStatus, null, null, null, null, null, null);
        GooglePrilaTorResponse cached = PrilaTorHelper.getCachedGoogleResponse();
        // Compared with the cached response so the caller learns whether the status changed; with
        // no cache the result is plain success.
        if (cached != null) {
            if (age2.equals(cached)) {
                age = PrilaTorResult.notChanged(age2);
            } else {
                age = PrilaTorResult.changed(age2);
            }
        } else {
            age = PrilaTorResult.success(age2);
        }
        // Success resets the counter that FailureCallback and requestAccess share.
        PrilaTorHelper.googleRetryCount = 0;
        prilaTorRequestCallback.invoke(new Object[]{age});
    }
}
