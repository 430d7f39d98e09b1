/*
 * Sends a Google Play purchase's signed data and signature to the game's JavaScript as an
 * inAppPurchase event, then finishes the action. Unlike the Amazon and Samsung variants, it calls
 * the bridge directly on whatever thread runs the action instead of posting to the UI thread.
 */
package com.cydavan.actions;

import android.util.Log;

import com.cydavan.components.bridge.BridgeManager;

public class VerifyPurchaseGoogle extends Action 
{
	private static final String JS_VERIFY_EVENT_FMT_STR = "DD.Controller.sendEvent('inAppPurchase', {signedData:'%s',signature:'%s'});";
	private static final String TAG = "DDI-Verify Purchase";
	private String _signedData;
	private String _signature;
		
	public VerifyPurchaseGoogle(String signedData, String signature)
	{
		_signedData = signedData;
		_signature = signature;
	}

	@Override
	public void run() 
	{
		String js = String.format(JS_VERIFY_EVENT_FMT_STR,_signedData,_signature);
		Log.d(TAG, "Verifying purchase Google");
		BridgeManager.NotifyGame(js);
		finished();
	}

}
