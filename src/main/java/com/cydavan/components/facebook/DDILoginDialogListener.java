/*
 * Receives the outcome of the login dialog that DDFacebook.login starts. Every outcome reports to
 * SessionEvents and clears the isLoggingIn flag. On success, the handler also queues an
 * UpdateFBToken state. Errors and cancel clear the flag directly on the callback's thread.
 */
package com.cydavan.components.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.cydavan.DoubleDownActivity;
import com.cydavan.DoubleDownApplication;
import com.cydavan.states.UpdateFBToken;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

public final class DDILoginDialogListener implements Facebook.DialogListener 
{
	private Handler _handler;
	
	public DDILoginDialogListener(Handler handler)
	{
		_handler = handler;
	}
	
	@Override
	public void onComplete(Bundle values) 
	{
		SessionEvents.onLoginSuccess();
		// The success event fires first. The state change and flag reset are then posted to the
		// handler's thread rather than run in the callback.
		_handler.post(new Runnable() {
			@Override
			public void run() 
			{
				DoubleDownActivity activity = DoubleDownApplication.getActivity();
				if(activity != null) {
					activity._stateManager.addState(new UpdateFBToken());
					activity._doubleDownFacebook.isLoggingIn = false;
					Log.d("DDI","DDI loading facebook token");					
				}
			}
		});	
	}

	@Override
	public void onFacebookError(FacebookError error) 
	{	
		SessionEvents.onLoginError(error.getMessage());	
		DoubleDownActivity activity = DoubleDownApplication.getActivity();
		if(activity != null) {
			activity._doubleDownFacebook.isLoggingIn = false;
		}
 		Log.d("DDI" , "Error " + error.getMessage());
	}

	@Override
	public void onError(DialogError error) 
	{
		SessionEvents.onLoginError(error.getMessage());
		DoubleDownActivity activity = DoubleDownApplication.getActivity();
		if(activity != null) {
			activity._doubleDownFacebook.isLoggingIn = false;
		}
		Log.d("DDI","Error " + error.getMessage());
	}

	@Override
	public void onCancel() {
		// Cancel is reported as a login error with a fixed message, so auth listeners see it the
		// same way as a failure.
		SessionEvents.onLoginError("Action Canceled");
		DoubleDownActivity activity = DoubleDownApplication.getActivity();
		if(activity != null) {
			activity._doubleDownFacebook.isLoggingIn = false;
		}
		Log.d("DDI", "Cancelled");		
	}
}
