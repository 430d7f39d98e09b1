/*
 * Handles the dismissal of the consent form shown at startup. Whatever the outcome, it starts
 * reward ad setup, reads the consent status now held in the shared
 * ConsentHelper.consentInformation, and sends it to the web view as a googleAdConsentStatus event.
 * The status captured before the form appeared is used only in the closing log line.
 */
package consent;

import com.cydavan.modules.AppLogger;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.FormError;

import app.webview.WebViewWrapper;

public final class ConsentFormLoadCallback implements ConsentForm.OnConsentFormDismissedListener {

	public final String userId;
	public final WebViewWrapper messenger;
	public final int initialStatus;

	public ConsentFormLoadCallback(String userId, WebViewWrapper messenger, int initialStatus)
	{
		this.userId = userId;
		this.messenger = messenger;
		this.initialStatus = initialStatus;
	}

	@Override
	public void onConsentFormDismissed(FormError formError)
	{
		String errMsg = "success";
		if (formError != null) {
			AppLogger.getInstance().log("ERROR! loadAndShowConsentFormIfRequired code = " + formError.getErrorCode() + ", msg = " + formError.getMessage(), "GoogleUMPManager.rcvConsentAndInitAd");
			errMsg = "loadFormError";
		}

		// Runs even after a form error, so ad setup does not wait for consent to succeed.
		ConsentHelper.initIronSourceAd(this.userId);

		// ConsentHelper.consentInformation must already be set, or this read throws a
		// NullPointerException.
		int afterConsentStatus = ConsentHelper.consentInformation.getConsentStatus();
		ConsentHelper.postConsentStatus("googleAdConsentStatus", afterConsentStatus, errMsg, this.messenger);
		AppLogger.getInstance().log("consentStatus BEFORE = " + ConsentHelper.statusToString(initialStatus) + ", AFTER = " + ConsentHelper.statusToString(afterConsentStatus), "GoogleUMPManager.rcvConsentAndInitAd");
	}
}
