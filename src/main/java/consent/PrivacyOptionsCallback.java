package consent;

import com.cydavan.modules.AppLogger;

import forms.ConsentForm;
import forms.FormError;

import app.webview.WebViewWrapper;

/**
 * Reports consent after the privacy options form. Unlike the load callbacks it does not start ads,
 * and it posts under its own event name.
 */
public final class PrivacyOptionsCallback implements ConsentForm.LoadListener {

	public final WebViewWrapper messenger;

	public PrivacyOptionsCallback(WebViewWrapper messenger)
	{
		this.messenger = messenger;
	}

	@Override
	public void onFormResult(FormError formError)
	{
		String errMsg = "success";
		if (formError != null) {
			AppLogger.getInstance().log("ERROR! showPrivacyOptionsForm code = " + formError.code + ", msg = " + formError.message, "GoogleUMPManager.updateGoogleAdConsent");
			errMsg = "loadFormError";
		}

		int afterConsentStatus = ConsentHelper.consentInformation.getConsentStatus();
		ConsentHelper.postConsentStatus("updateGoogleAdConsentStatus", afterConsentStatus, errMsg, this.messenger);
	}
}
