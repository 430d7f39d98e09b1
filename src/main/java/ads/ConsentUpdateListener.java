package ads;

import android.app.Activity;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;

import app.webview.WebViewWrapper;
import consent.ConsentFormLoadCallbackAlt;
import consent.ConsentHelper;

/**
 * First consent update succeeded: the status is read before the form so the log can show it
 * BEFORE and AFTER, then the consent form is offered if it is required.
 */
public final class ConsentUpdateListener implements ConsentInformation.OnConsentInfoUpdateSuccessListener {

	public final Activity activity;
	public final String userId;
	public final WebViewWrapper messenger;

	public ConsentUpdateListener(Activity activity, String userId, WebViewWrapper messenger)
	{
		this.activity = activity;
		this.userId = userId;
		this.messenger = messenger;
	}

	@Override
	public void onConsentInfoUpdateSuccess()
	{
		int consentStatusBefore = ConsentHelper.consentInformation.getConsentStatus();
		UserMessagingPlatform.loadAndShowConsentFormIfRequired(this.activity,
				new ConsentFormLoadCallbackAlt(this.userId, this.messenger, consentStatusBefore));
	}
}
