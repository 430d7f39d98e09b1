package agesignals;

import com.cydavan.modules.login.v2.AgeSignalsRequestCallback;
import com.cydavan.modules.agesignals.model.GoogleAgeSignalsResponse;
import com.cydavan.modules.agesignals.model.AgeSignalsCheckResult;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.play.agesignals.AgeSignalsResult;

/**
 * Answer of checkAgeSignals: the signals are compared with the stored response, so the caller
 * learns whether they changed; with nothing stored the result is plain success.
 */
public final class RetrieveCallback implements OnSuccessListener<AgeSignalsResult> {
    public final AgeSignalsRequestCallback callback;

    public RetrieveCallback(AgeSignalsRequestCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onSuccess(AgeSignalsResult result) {
        GoogleAgeSignalsResponse response = new GoogleAgeSignalsResponse(result.ageSignalsStatus(), result.ageRangeSource(),
                result.significantChangeStatus(), result.ageLower(), result.ageUpper(), result.installId(),
                result.significantChangeApprovalDate());
        GoogleAgeSignalsResponse cached = AgeSignalsHelper.getCachedGoogleResponse();
        AgeSignalsCheckResult age;
        if (cached != null) {
            if (response.equals(cached)) {
                age = AgeSignalsCheckResult.notChanged(response);
            } else {
                age = AgeSignalsCheckResult.changed(response);
            }
        } else {
            age = AgeSignalsCheckResult.success(response);
        }
        AgeSignalsHelper.retrieveRetryCount = 0;
        callback.invoke(new Object[]{age});
    }
}
