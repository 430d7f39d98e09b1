package shared;

import com.cydavan.modules.AppLogger;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.FormError;

import app.webview.WebViewWrapper;
import consent.ConsentHelper;

/**
 * First consent update failed: ads are started anyway, and the status the SDK already held is posted
 * as "googleAdConsentStatus" with errMsg "requestConsentError".
 */
public final class ConsentFailureListener implements ConsentInformation.OnConsentInfoUpdateFailureListener {

	public final String userId;
	public final WebViewWrapper messenger;

	public ConsentFailureListener(String userId, WebViewWrapper messenger)
	{
		this.userId = userId;
		this.messenger = messenger;
	}

	@Override
	public void onConsentInfoUpdateFailure(FormError requestConsentError)
	{
		ConsentHelper.initIronSourceAd(this.userId);

		int consentStatus = ConsentHelper.consentInformation.getConsentStatus();
		ConsentHelper.postConsentStatus("googleAdConsentStatus", consentStatus, "requestConsentError", this.messenger);
		AppLogger.getInstance().log("ERROR! requestConsentError code = " + requestConsentError.getErrorCode() + ", msg = " + requestConsentError.getMessage(), "GoogleUMPManager.rcvConsentAndInitAd");
	}
}
