/*
 * Hands an Amazon purchase to the game page for verification. It sends an inAppPurchase event with
 * the token, SKU and user id through the web view on the UI thread, then finishes.
 */
package com.cydavan.states;

import android.util.Log;
import android.webkit.WebSettings;

import com.cydavan.DoubleDownActivity;
import com.cydavan.DoubleDownApplication;

public class VerifyPurchaseAmazon extends State {

	private final static String JS_VERIFY_EVENT_FMT_STR = "javascript:DD.Controller.sendEvent('inAppPurchase', {purchaseToken:'%s',sku:'%s',userId:'%s'});";
 	String _purchaseToken;
 	String _sku;
 	String _userId;
 	
 	/**
 	 * The argument order is sku, token, user id, which differs from the field order.
 	 */
 	public VerifyPurchaseAmazon(String sku, String purchaseToken, String userId) {
 		_userId = userId;
 		_sku = sku;
 		_purchaseToken = purchaseToken;
 	}

	@Override
	public void run() {
		
		final DoubleDownActivity ddActivity = DoubleDownApplication.getActivity();
		if(ddActivity != null) {
			ddActivity.runOnUiThread(new Runnable() {
				public void run() {
					DoubleDownActivity activity = DoubleDownApplication.getActivity();
					if(activity.wv != null) {
				    	WebSettings ws = activity.wv.getSettings();
			            ws.setJavaScriptEnabled(true);
			            // A raw line break would end the single-quoted JavaScript string, so
			            // newlines are removed from the token first.
			            _purchaseToken = _purchaseToken.replace("\n", "");
			            String js = String.format(JS_VERIFY_EVENT_FMT_STR,
			          		   _purchaseToken, _sku, _userId);
			            Log.d("DDI", "Verifying purchase Amazon");
			            activity.wv.loadUrl(js);
					}
					
					finished();
				}});
			
		}
		else {
			finished();
		}
	
	}

}
