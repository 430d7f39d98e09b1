// Stand-in for Google's User Messaging Platform entry point (com.google.android.ump.UserMessagingPlatform).
// A consent form is shown only when consent is REQUIRED and the privacy options form only when it is
// REQUIRED; forms come from Google's servers, which are not reached here, so then either call answers
// with an internet error. Otherwise the consent form call is dismissed at once with no error and the
// privacy options call answers with an invalid-operation error, as the real SDK does in those states.
// The statuses stay UNKNOWN unless a test sets the consent server's answer up (supplyTestConsentInfo).
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class UserMessagingPlatform {

    private UserMessagingPlatform() {
    }

    public static ConsentInformation getConsentInformation(Context context) {
        return LocalConsentInformation.INSTANCE;
    }

    /**
     * For tests: the consent server's answer to this process's consent info updates from now on, which
     * then succeed with these statuses.
     */
    public static void supplyTestConsentInfo(int consentStatus,
                                             ConsentInformation.PrivacyOptionsRequirementStatus privacyStatus) {
        LocalConsentInformation.INSTANCE.setServerAnswer(consentStatus, privacyStatus);
    }

    public static void loadAndShowConsentFormIfRequired(Activity activity,
                                                        ConsentForm.OnConsentFormDismissedListener listener) {
        final int status = LocalConsentInformation.INSTANCE.getConsentStatus();
        new Handler(Looper.getMainLooper()).post(() -> listener.onConsentFormDismissed(
                status == ConsentInformation.ConsentStatus.REQUIRED
                        ? new FormError(FormError.ErrorCode.INTERNET_ERROR, "Consent form could not be loaded")
                        : null));
    }

    public static void showPrivacyOptionsForm(Activity activity,
                                              ConsentForm.OnConsentFormDismissedListener listener) {
        final boolean required = LocalConsentInformation.INSTANCE.getPrivacyOptionsRequirementStatus()
                == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
        new Handler(Looper.getMainLooper()).post(() -> listener.onConsentFormDismissed(
                required
                        ? new FormError(FormError.ErrorCode.INTERNET_ERROR, "Privacy options form could not be loaded")
                        : new FormError(FormError.ErrorCode.INVALID_OPERATION, "Privacy options form is not required")));
    }
}
