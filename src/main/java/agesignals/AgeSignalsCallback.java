/*
 * Handles a successful age-signals access request. A status of 1 hands off to
 * AgeSignalsHelper.retrieveAgeSignals with the same manager and callback. Any other status is
 * wrapped in a GoogleAgeSignalsResponse whose other fields are null. That response is compared
 * with the one from AgeSignalsHelper.getCachedGoogleResponse to choose success, changed or
 * notChanged, and then the shared retry counter is cleared before the callback receives the
 * result.
 */
package agesignals;

import com.cydavan.modules.agesignals.model.AgeSignalsCheckResult;
import com.cydavan.modules.agesignals.model.GoogleAgeSignalsResponse;
import com.cydavan.modules.login.v2.AgeSignalsRequestCallback;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.play.agesignals.AgeSignalsAccessResult;
import com.google.android.play.agesignals.AgeSignalsManager;

/**
 * Answer of requestAgeSignalsAccess. request must be the AgeSignalsManager and callback the
 * AgeSignalsRequestCallback; any other types cause ClassCastException.
 */
public final class AgeSignalsCallback implements OnSuccessListener {

    public final Object request;

    public final Object callback;

    public AgeSignalsCallback(Object request, Object callback) {
        this.request = request;
        this.callback = callback;
    }

    @Override
    public void onSuccess(Object result) {
        AgeSignalsCheckResult age;
        AgeSignalsManager manager = (AgeSignalsManager) this.request;
        AgeSignalsRequestCallback ageSignalsRequestCallback = (AgeSignalsRequestCallback) this.callback;
        AgeSignalsAccessResult response = (AgeSignalsAccessResult) result;
        Integer userStatus = response.ageSignalsStatus();
        // On status 1, googleRetryCount is left as it is here; only the other path below resets
        // it.
        if (userStatus == 1) {
            AgeSignalsHelper.retrieveAgeSignals(manager, ageSignalsRequestCallback);
            return;
        }
        GoogleAgeSignalsResponse age2 = new GoogleAgeSignalsResponse(userStatus, null, null, null, null, null, null);
        GoogleAgeSignalsResponse cached = AgeSignalsHelper.getCachedGoogleResponse();
        if (cached != null) {
            if (age2.equals(cached)) {
                age = AgeSignalsCheckResult.notChanged(age2);
            } else {
                age = AgeSignalsCheckResult.changed(age2);
            }
        } else {
            // With no cached response, for example on first use or when reading the cache failed,
            // the result is plain success rather than changed.
            age = AgeSignalsCheckResult.success(age2);
        }
        AgeSignalsHelper.googleRetryCount = 0;
        ageSignalsRequestCallback.invoke(new Object[]{age});
    }
}
