/*
 * Pushes the stored Facebook access token to the game page as an updateFbAccessToken event on the
 * UI thread. finished() is called at once when there is no activity, and otherwise after the push,
 * even if the web view is missing.
 */
package com.cydavan.states;

import android.util.Log;
import android.webkit.WebSettings;

import com.cydavan.DoubleDownActivity;
import com.cydavan.DoubleDownApplication;
import com.cydavan.components.facebook.SessionStore;

public class UpdateFBToken extends State {

	@Override
	public void run() {
		final DoubleDownActivity activity = DoubleDownApplication.getActivity();
		if (activity == null) {
			finished();
			return;
		}
		
		activity.runOnUiThread(new Runnable() {
			public void run() {
				DoubleDownActivity ddActivity = DoubleDownApplication.getActivity();
				if(ddActivity != null && ddActivity.wv != null) {
			    	WebSettings ws = ddActivity.wv.getSettings();
		            ws.setJavaScriptEnabled(true);
			    	ddActivity.wv.loadUrl("javascript:DD.Controller.sendEvent('updateFbAccessToken', {fbAccessToken: '" + SessionStore.getAccessToken(ddActivity) + "'});");
			    	Log.d("DDI", "Updated controller with token");
				}
				finished();
			}});
		
	}

}
