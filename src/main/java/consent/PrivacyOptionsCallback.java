/*
 * Handles dismissal of the privacy options form. A form error is logged and reported as
 * "loadFormError". The current status from ConsentHelper.consentInformation is then sent as an
 * updateGoogleAdConsentStatus event. Unlike the startup callbacks, it starts no ad setup and keeps
 * no earlier status.
 */
package consent;

import com.cydavan.modules.AppLogger;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.FormError;

import app.webview.WebViewWrapper;

public final class PrivacyOptionsCallback implements ConsentForm.OnConsentFormDismissedListener {

	public final WebViewWrapper messenger;

	public PrivacyOptionsCallback(WebViewWrapper messenger)
	{
		this.messenger = messenger;
	}

	@Override
	public void onConsentFormDismissed(FormError formError)
	{
		String errMsg = "success";
		if (formError != null) {
			AppLogger.getInstance().log("ERROR! showPrivacyOptionsForm code = " + formError.getErrorCode() + ", msg = " + formError.getMessage(), "GoogleUMPManager.updateGoogleAdConsent");
			errMsg = "loadFormError";
		}

		// Read after the form closes, so any change the user made is included.
		int afterConsentStatus = ConsentHelper.consentInformation.getConsentStatus();
		ConsentHelper.postConsentStatus("updateGoogleAdConsentStatus", afterConsentStatus, errMsg, this.messenger);
	}
}
