/*
 * Wraps a Facebook SDK client to restore a saved session, log in, log out and open dialogs against
 * the activity returned by DoubleDownApplication.getActivity(). setupFacebook restores stored
 * credentials and registers a DDISessionListener for auth and logout events. Login and logout
 * results go to listener objects created once in the constructor. The hosting activity must
 * forward onActivityResult so that authorize can finish. Most actions skip their work when no
 * activity is available.
 */
package com.cydavan.components.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.cydavan.DoubleDownActivity;
import com.cydavan.DoubleDownApplication;
import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;

import java.util.Iterator;

import org.json.JSONObject;

public class DDFacebook 
{
	public Facebook _facebook;
	private AsyncFacebookRunner _asyncFacebookRunner;
	
	private DDILoginDialogListener _loginDialogListener;
	private DDILogoutRequestListener _logoutListener;
	/**
	 * Set by login and cleared by DDILoginDialogListener on success, error and cancel.
	 */
	public boolean isLoggingIn = false;
	
	public DDFacebook(String applicationID)
	{
		_facebook = new Facebook(applicationID);
		_asyncFacebookRunner = new AsyncFacebookRunner(_facebook);		
		// The Handler binds to the constructing thread's looper, so the login listener's success
		// work runs on that thread.
		_loginDialogListener = new DDILoginDialogListener(new Handler());
		_logoutListener = new DDILogoutRequestListener();
	}
	
	public void setupFacebook() 
	{
		DoubleDownActivity activity = DoubleDownApplication.getActivity();
		
		if(activity != null) {
			SessionStore.restore(_facebook, activity);			
			DDISessionListener sessionListener = new DDISessionListener(_facebook,activity);
			SessionEvents.addAuthListener(sessionListener);
			SessionEvents.addLogoutListener(sessionListener);
			String access_token = SessionStore.getAccessToken(activity);
			long expires = SessionStore.getExpires(activity);
			
			// A null or empty stored token and a zero expiry are skipped, so only real stored
			// values overwrite the client's settings.
			if(access_token != null && access_token.length() > 0)
			{
				_facebook.setAccessToken(access_token);			
			}
	 
			if(expires != 0)
			{
				_facebook.setAccessExpires(expires);
			}
		}
	}
	
	public void extendAccessToken(Activity activity)
	{
		// With a null listener, nothing reports whether the token was extended.
		_facebook.extendAccessTokenIfNeeded(activity, null);
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		_facebook.authorizeCallback(requestCode, resultCode, data);
	}
	
	public void login()
	{
		isLoggingIn = true;
		DoubleDownActivity activity = DoubleDownApplication.getActivity();
		if(activity != null) {
			_facebook.authorize(activity, 
					new String[] {"email", "user_birthday"}, 
					_loginDialogListener);		
		}
	}
	
	public void logout()
	{
		DoubleDownActivity activity = DoubleDownApplication.getActivity();
		if(activity != null) {
			_asyncFacebookRunner.logout(activity, _logoutListener);
		}
	}

	public void post(JSONObject json) {
		Bundle b = new Bundle();

		// The "method" key picks the dialog and is not passed as a parameter, while all other
		// values go in as strings via optString; e.g. {"method":"feed","name":"x"} opens "feed"
		// with name=x.
		Iterator<String> keys = json.keys();
		String method = "";
		while(keys.hasNext()) {
			String key = keys.next();
			String value = json.optString(key);
			
			if( key.equals("method") ) {
				method = value;
			} else {
				b.putString(key, value);			
			}
		}

		DoubleDownActivity activity = DoubleDownApplication.getActivity();
		if(activity != null) {
			_facebook.dialog(activity, method, b, new PostDialogListener());
		}
	}
}
