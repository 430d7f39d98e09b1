// Stand-in for Google's User Messaging Platform: this process's consent information. Whether consent
// is needed is decided by Google's consent server, which is not reached here: an update request fails
// with an internet error and the status stays as it was (UNKNOWN at first), as the real SDK does
// when offline, unless a test has set the server's answer up (UserMessagingPlatform.supplyTestConsentInfo):
// then the update succeeds with that answer's statuses.
package com.google.android.ump;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

final class LocalConsentInformation implements ConsentInformation {
    static final LocalConsentInformation INSTANCE = new LocalConsentInformation();

    private int consentStatus = ConsentStatus.UNKNOWN;
    private PrivacyOptionsRequirementStatus privacyStatus = PrivacyOptionsRequirementStatus.UNKNOWN;
    private Integer answerConsentStatus;
    private PrivacyOptionsRequirementStatus answerPrivacyStatus;

    synchronized void setServerAnswer(int consentStatus, PrivacyOptionsRequirementStatus privacyStatus) {
        answerConsentStatus = consentStatus;
        answerPrivacyStatus = privacyStatus;
    }

    @Override
    public synchronized int getConsentStatus() {
        return consentStatus;
    }

    @Override
    public synchronized PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus() {
        return privacyStatus;
    }

    @Override
    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                         OnConsentInfoUpdateSuccessListener onSuccess,
                                         OnConsentInfoUpdateFailureListener onFailure) {
        new Handler(Looper.getMainLooper()).post(() -> {
            boolean answered;
            synchronized (this) {
                answered = answerConsentStatus != null;
                if (answered) {
                    consentStatus = answerConsentStatus;
                    privacyStatus = answerPrivacyStatus;
                }
            }
            if (answered) {
                onSuccess.onConsentInfoUpdateSuccess();
            } else {
                onFailure.onConsentInfoUpdateFailure(
                        new FormError(FormError.ErrorCode.INTERNET_ERROR, "Consent server unreachable"));
            }
        });
    }
}
