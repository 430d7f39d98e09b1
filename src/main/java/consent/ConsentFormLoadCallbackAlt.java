/*
 * Same dismissal handling as ConsentFormLoadCallback. A form error changes only the errMsg sent
 * with the event, from "success" to "loadFormError". Reward ad setup starts either way, and the
 * status is then read from ConsentHelper.consentInformation. That status goes to the web view
 * under googleAdConsentStatus, and a log line compares it with initialStatus.
 */
package consent;

import com.cydavan.modules.AppLogger;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.FormError;

import app.webview.WebViewWrapper;

public final class ConsentFormLoadCallbackAlt implements ConsentForm.OnConsentFormDismissedListener {

	public final String userId;
	public final WebViewWrapper messenger;
	public final int initialStatus;

	public ConsentFormLoadCallbackAlt(String userId, WebViewWrapper messenger, int initialStatus)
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

		// Runs before the status is read, so the web view event follows the ad setup request.
		ConsentHelper.initIronSourceAd(this.userId);

		// Reads the shared static consentInformation, which has to be assigned before any form can
		// be dismissed.
		int afterConsentStatus = ConsentHelper.consentInformation.getConsentStatus();
		ConsentHelper.postConsentStatus("googleAdConsentStatus", afterConsentStatus, errMsg, this.messenger);
		AppLogger.getInstance().log("consentStatus BEFORE = " + ConsentHelper.statusToString(this.initialStatus) + ", AFTER = " + ConsentHelper.statusToString(afterConsentStatus), "GoogleUMPManager.rcvConsentAndInitAd");
	}
}
