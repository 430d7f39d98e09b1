/*
 * Forwards an Amazon in-app purchase to the game's JavaScript for verification. run() posts to the
 * current activity's UI thread, builds an inAppPurchase event carrying the receipt, SKU and user
 * ID, and hands it to BridgeManager.NotifyGame. finished() is reached on every path, including
 * when there is no activity or the user data is null.
 */
package com.cydavan.actions;

import android.util.Log;

import com.amazon.device.iap.model.UserData;
import com.cydavan.DoubleDownActivity;
import com.cydavan.DoubleDownApplication;
import com.cydavan.components.bridge.BridgeManager;

public class VerifyPurchaseAmazonV2 extends Action 
{
	private static final String JS_VERIFY_EVENT_FMT_STR = "DD.Controller.sendEvent('inAppPurchase', {receiptId:'%s',sku:'%s',userId:'%s'});";
	
	UserData _userId;
	String _sku;
	String _purchaseToken;
	
	public VerifyPurchaseAmazonV2(String sku, String purchaseToken, UserData userId)
	{
		_userId = userId;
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
					if ( null != _userId )
					{
						// Newlines are stripped because a raw line break inside the single-quoted
						// JavaScript string literal would make the generated script invalid.
						_purchaseToken = _purchaseToken.replace( "\n" , "" );
						String js = String.format(JS_VERIFY_EVENT_FMT_STR, _purchaseToken, _sku, _userId.getUserId());
						Log.d("DDI", "Verifying purchase Amazon");
						Log.d("DDI", js);
						BridgeManager.NotifyGame(js);
					}
					else{
						Log.e("DDI", "Unable to verify purchase: user ID is null");
					}
					VerifyPurchaseAmazonV2.this.finished();
				}
			});
		}
		else
		{
			finished();
		}
		
	}
	

}
