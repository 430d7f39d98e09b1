package agesignals;

import com.cydavan.modules.login.v2.PrilaTorRequestCallback;
import com.cydavan.modules.agesignals.model.GooglePrilaTorResponse;
import com.cydavan.modules.agesignals.model.PrilaTorResult;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.play.agesignals.AgeSignalsResult;

/**
 * Answer of checkAgeSignals: the signals are compared with the stored response, so the caller
 * learns whether they changed; with nothing stored the result is plain success.
 */
public final class RetrieveCallback implements OnSuccessListener<AgeSignalsResult> {
    public final PrilaTorRequestCallback callback;

    public RetrieveCallback(PrilaTorRequestCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onSuccess(AgeSignalsResult result) {
        GooglePrilaTorResponse response = new GooglePrilaTorResponse(result.ageSignalsStatus(), result.ageRangeSource(),
                result.significantChangeStatus(), result.ageLower(), result.ageUpper(), result.installId(),
                result.significantChangeApprovalDate());
        GooglePrilaTorResponse cached = PrilaTorHelper.getCachedGoogleResponse();
        PrilaTorResult age;
        if (cached != null) {
            if (response.equals(cached)) {
                age = PrilaTorResult.notChanged(response);
            } else {
                age = PrilaTorResult.changed(response);
            }
        } else {
            age = PrilaTorResult.success(response);
        }
        PrilaTorHelper.retrieveRetryCount = 0;
        callback.invoke(new Object[]{age});
    }
}
