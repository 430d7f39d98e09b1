// Stand-in for Google's User Messaging Platform entry point (com.google.android.ump.UserMessagingPlatform).
// A consent form is shown only when consent is REQUIRED and the privacy options form only when it is
// REQUIRED; neither can be true here (see ConsentInformation), so the consent form call is dismissed at
// once with no error and the privacy options call answers with an invalid-operation error, as the
// real SDK does in those states.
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
