// Stand-in for Google's User Messaging Platform: this process's consent information. Whether consent
// is needed is decided by Google's consent server, which is not reached here: an update request fails
// with an internet error and the status stays as it was (UNKNOWN at first), as the real SDK does
// when offline.
package com.google.android.ump;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

final class LocalConsentInformation implements ConsentInformation {
    static final LocalConsentInformation INSTANCE = new LocalConsentInformation();

    private final int consentStatus = ConsentStatus.UNKNOWN;
    private final PrivacyOptionsRequirementStatus privacyStatus = PrivacyOptionsRequirementStatus.UNKNOWN;

    @Override
    public int getConsentStatus() {
        return consentStatus;
    }

    @Override
    public PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus() {
        return privacyStatus;
    }

    @Override
    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                         OnConsentInfoUpdateSuccessListener onSuccess,
                                         OnConsentInfoUpdateFailureListener onFailure) {
        new Handler(Looper.getMainLooper()).post(() -> onFailure.onConsentInfoUpdateFailure(
                new FormError(FormError.ErrorCode.INTERNET_ERROR, "Consent server unreachable")));
    }
}
