/*
 * On resume, extends the Facebook access token when Facebook is set up and, on Amazon, asks for
 * the user id. finished() is called only when an activity exists.
 */
package com.cydavan.states;

import com.amazon.inapp.purchasing.PurchasingManager;
import com.cydavan.DoubleDownActivity;
import com.cydavan.DoubleDownApplication;
import com.cydavan.GameData;

public class Resume extends State {
	
	@Override
	public void run() {

		DoubleDownActivity activity = DoubleDownApplication.getActivity();
		
		if(activity != null) {
				    if(activity._doubleDownFacebook != null) {
				    	activity._doubleDownFacebook.extendAccessToken(activity);
				    }

		       	if( GameData.CurrentPlatform == GameData.Platforms.Amazon ){
		            PurchasingManager.initiateGetUserIdRequest();
		        }
			
			finished();
		}
	}
}
