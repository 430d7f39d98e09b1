/*
 * Listens to the session events registered in DDFacebook.setupFacebook. It saves the session
 * through SessionStore after authorization and clears it after logout, while failures and logout
 * start are only logged. Both store calls are skipped when no activity is available.
 */
package com.cydavan.components.facebook;

import android.app.Activity;
import android.util.Log;

import com.cydavan.DoubleDownActivity;
import com.cydavan.DoubleDownApplication;
import com.facebook.android.Facebook;

public class DDISessionListener implements SessionEvents.AuthListener, SessionEvents.LogoutListener  {
	private Facebook _facebook;
	
	public DDISessionListener(Facebook facebook, Activity activity) {
		_facebook = facebook;
	}
	
	@Override
	public void onAuthSucceed() {
		DoubleDownActivity activity = DoubleDownApplication.getActivity();
		if(activity != null) {
			Log.d("DDI", "Auth succeeded");
			// Persists the same Facebook client that setupFacebook restored credentials into.
			SessionStore.save(_facebook, activity);
		}
	}

	@Override
	public void onAuthFail(String error) {
		Log.d("DDI","Auth fail "+error);
	
	}

	@Override
	public void onLogoutBegin() {
		Log.d("DDI", "Logout Begin");
	}

	@Override
	public void onLogoutFinish() 
	{
		DoubleDownActivity activity = DoubleDownApplication.getActivity();
		if(activity != null) {
			Log.d("DDI","Logout Finish");
			SessionStore.clear(activity);
		}
	}
}
