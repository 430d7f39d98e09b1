/*
 * Static helpers shared by the consent form callbacks. They hold the consent information object
 * that the callbacks read after a form closes. They turn consent status codes into names and start
 * the reward ad service. They also send result events to the web view. Sending does not throw: any
 * failure is logged and swallowed.
 */
package consent;

import android.content.Intent;

import com.cydavan.MainApplication;
import com.cydavan.modules.AppLogger;
import com.cydavan.modules.DeviceCapabilities;
import com.cydavan.modules.ironsource.IronSourceAdService;
import com.cydavan.modules.mobileconfig.MobileConfig;
import com.cydavan.modules.pushnotification.ActionTask;
import com.google.android.ump.ConsentInformation;

import java.util.HashMap;

import ads.ironsource.AdMessageDispatcher;
import netutil.CommonUtils;
import app.webview.WebViewWrapper;

public final class ConsentHelper {

	/**
	 * Shared by every consent callback in this package, which read it with no null check.
	 */
	public static ConsentInformation consentInformation;

	/**
	 * Only NOT_REQUIRED, REQUIRED and OBTAINED have names. Any other value, UNKNOWN included,
	 * becomes "UNKNOWN". These strings are what the web view receives.
	 */
	public static String statusToString(int value)
	{
		switch (value) {
		case ConsentInformation.ConsentStatus.NOT_REQUIRED:
			return "NOT_REQUIRED";
		case ConsentInformation.ConsentStatus.REQUIRED:
			return "REQUIRED";
		case ConsentInformation.ConsentStatus.OBTAINED:
			return "OBTAINED";
		}

		return "UNKNOWN";
	}

	/**
	 * Starts the reward ad service for the given user, or dispatches a rewardedVideoAdInitFailed
	 * intent with error_code 0 instead.
	 */
	public static void initIronSourceAd(String uid)
	{
		// Read outside the try block, so a missing UDID entry or capabilities map reaches the
		// caller instead of becoming an error intent.
		String udid = DeviceCapabilities.sInstance.getCachedCapabilities().get("UDID").toString();
		// Created on first use so the error paths below always have a dispatcher to send through.
		if (AdMessageDispatcher.instance == null) {
			AdMessageDispatcher.instance = new AdMessageDispatcher();
		}
		try {
			String rewardAdUnitId = (String) MobileConfig.MobileConfigHolder.instance.configData.getIronSourceOptions().get("rewardAdUnitId");
			// A null or empty reward unit id ends the setup here, with an error intent and no
			// service start.
			if (CommonUtils.isNullOrEmpty(rewardAdUnitId)) {
				AppLogger.getInstance().log("reward Ad Unit id is null", "IronSourceManager.initAd");
				Intent errorIntent = new Intent();
				errorIntent.putExtra("type", "rewardedVideoAdInitFailed");
				errorIntent.putExtra("error_code", 0);
				errorIntent.putExtra("error_message", "initAd fail. reward Ad Unit Id is null");
				AdMessageDispatcher.dispatch(errorIntent);
				return;
			}
			// The ad SDK itself is started by the service
			Intent intent = new Intent(MainApplication.getActivity(), IronSourceAdService.class);
			intent.putExtra("type", "initAd");
			intent.putExtra("uid", uid);
			intent.putExtra("udid", udid);
			intent.putExtra("rewardAdUnitId", rewardAdUnitId);
			MainApplication.getActivity().startService(intent);
		}
		catch (Exception e) {
			AppLogger.getInstance().log(e.toString(), "IronSourceManager.initAd");
			Intent errorIntent = new Intent();
			errorIntent.putExtra("type", "rewardedVideoAdInitFailed");
			errorIntent.putExtra("error_code", 0);
			errorIntent.putExtra("error_message", "initAd fail. " + e.toString());
			AdMessageDispatcher.dispatch(errorIntent);
		}
	}

	/**
	 * Sends a map with two keys, the status name from statusToString and errMsg. The event name is
	 * supplied by the caller, so the same map shape serves both startup and update events.
	 */
	public static void postConsentStatus(String event, int afterConsentStatus, String errMsg, WebViewWrapper messenger)
	{
		try {
			HashMap<String,Object> messageData = new HashMap<>();
			messageData.put("googleAdConsentStatus", statusToString(afterConsentStatus));
			messageData.put("errMsg", errMsg);
			messenger.sendEventWithMap(messageData, event);
		}
		catch (Exception e) {
			AppLogger.getInstance().log("ERROR! postMessage = " + e.getMessage(), "GoogleUMPManager.postMessage");
		}
	}

	/**
	 * Unlike postConsentStatus, the map has no status key, only the fixed errMsg "error".
	 */
	public static void postError(String event, WebViewWrapper messenger)
	{
		try {
			HashMap<String,Object> messageData = new HashMap<>();
			messageData.put("errMsg", "error");
			messenger.sendEventWithMap(messageData, event);
		}
		catch (Exception e) {
			AppLogger.getInstance().log("ERROR! postMessage = " + e.getMessage(), "GoogleUMPManager.postMessage");
		}
	}

	/**
	 * Hands the event name and messenger to an ActionTask and runs it on the activity's UI thread.
	 */
	public static void postOnUiThread(String eventName, WebViewWrapper messenger)
	{
		MainApplication.getActivity().runOnUiThread(new ActionTask(7, eventName, messenger));
	}
}
