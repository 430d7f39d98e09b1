/*
 * Reports a Samsung purchase to the game's JavaScript by posting to the current activity's UI
 * thread. There it builds an inAppPurchase event that sends the purchase token as purchaseId along
 * with the SKU, and passes it to BridgeManager.NotifyGame.
 */
package com.cydavan.actions;

import android.util.Log;

import com.cydavan.DoubleDownActivity;
import com.cydavan.DoubleDownApplication;
import com.cydavan.components.bridge.BridgeManager;

public class VerifyPurchaseSamsung extends Action 
{
	private static final String JS_VERIFY_EVENT_FMT_STR = "DD.Controller.sendEvent('inAppPurchase', {purchaseId:'%s',sku:'%s'});";
	String _sku;
	String _purchaseToken;
	
	public VerifyPurchaseSamsung(String sku, String purchaseToken)
	{
		_sku = sku;
		_purchaseToken = purchaseToken;
	}
	
	@Override
	public void run() 
	{
		DoubleDownActivity ddActivity = DoubleDownApplication.getActivity();
		if (ddActivity != null)
		{
			ddActivity.runOnUiThread(new Runnable(){
				public void run() 
				{
					String js = String.format(JS_VERIFY_EVENT_FMT_STR, _purchaseToken, _sku);
					Log.d("DDI", "Verifying purchase Samsung");

					BridgeManager.NotifyGame(js);
					VerifyPurchaseSamsung.this.finished();
				}
			});
		}
		else
		{
			// With no activity there is no UI thread to post to, so no event is sent, but the
			// action is still marked finished.
			finished();
		}
		
	}
	

}
