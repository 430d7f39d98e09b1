/*
 * Hands a Google purchase to the game page by sending an inAppPurchase event with the signed data
 * and signature through the web view on the UI thread. finished() is called whether or not the
 * event could be sent, and directly when no activity exists.
 */
package com.cydavan.states;

import android.util.Log;
import android.webkit.WebSettings;

import com.cydavan.DoubleDownActivity;
import com.cydavan.DoubleDownApplication;

public class VerifyPurchaseGoogle extends State {
	private final static String JS_VERIFY_EVENT_FMT_STR = "javascript:DD.Controller.sendEvent('inAppPurchase', {signedData:'%s',signature:'%s'});";
 	private String _signedData;
 	private String _signature;
 	
 	public VerifyPurchaseGoogle(String signedData, String signature) {
 		_signedData = signedData;
 		_signature = signature;
 	} 
 	
	@Override
	public void run() {

		final DoubleDownActivity ddActivity = DoubleDownApplication.getActivity();
		if(ddActivity != null) {
			ddActivity.runOnUiThread(new Runnable() {
				public void run() {
					DoubleDownActivity activity = DoubleDownApplication.getActivity();
					
					if(activity != null && activity.wv != null) {
				    	WebSettings ws = activity.wv.getSettings();
			            ws.setJavaScriptEnabled(true);
			            // Unlike the Amazon variant, the values go unchanged into the
			            // single-quoted strings.
			            String js = String.format(JS_VERIFY_EVENT_FMT_STR,
			            		   _signedData, _signature);
			            Log.d("DDI", "Verifying purchase Google");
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
