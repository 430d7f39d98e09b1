/*
 * Wakes the activity's services on the UI thread, sends the page a wake event on later runs, and
 * registers the purchase observer for the current platform before finishing.
 */
package com.cydavan.states;

import android.util.Log;

import com.amazon.inapp.purchasing.PurchasingManager;
import com.cydavan.DoubleDownActivity;
import com.cydavan.DoubleDownApplication;
import com.cydavan.GameData;
import com.cydavan.amazon.MyObserver;
import com.cydavan.inapp.ResponseHandler;

public class Start extends State {
	/**
	 * Static, so it survives across Start instances: the first run only sets it, and each later
	 * run with _doWake true sends wake.
	 */
	private static boolean _hasInit = false;
	
	@Override
	public void run() {
		
		final DoubleDownActivity ddActivity = DoubleDownApplication.getActivity();
		if(ddActivity != null) {
			ddActivity.runOnUiThread(new Runnable() {
				public void run() {
					DoubleDownActivity activity = DoubleDownApplication.getActivity();
					
					if(activity != null && activity.wv != null) {
						activity.wakeServices();
						
						if(_hasInit && activity._doWake) {
					    	activity.wv.loadUrl("javascript:DD.Controller.sendEvent('wake');");
					    	Log.d("DDI", "Sending wake");
					    }
						activity._doWake = true;
						_hasInit = true;
						
						switch(GameData.CurrentPlatform) {
						case Amazon:
							MyObserver observer = new MyObserver(activity);
							PurchasingManager.registerObserver(observer);
							break;
						case Google:
							// The Google observer is created in InitGame only on that platform, so
							// it may still be null here.
							if( activity.mDoubleDownActivityPurchaseObserver != null)
								ResponseHandler.register(activity.mDoubleDownActivityPurchaseObserver);
							break;
						}
					}
					finished();
				}});
		}
		else {
			finished();
		}
	}
}
