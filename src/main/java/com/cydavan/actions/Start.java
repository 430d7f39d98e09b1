/*
 * On the UI thread, wakes an already loaded game through the bridge and restarts billing.
 * Otherwise the action just finishes.
 */
package com.cydavan.actions;

import android.util.Log;

import com.cydavan.DoubleDownActivity;
import com.cydavan.DoubleDownApplication;
import com.cydavan.components.billing.BillingFactory;
import com.cydavan.components.bridge.BridgeManager;

public class Start extends Action {

	@Override
	public void run() {
		DoubleDownActivity ddActivity = DoubleDownApplication.getActivity();
		if(ddActivity != null){
			ddActivity.runOnUiThread(new Runnable(){
				@Override
				public void run() {
					DoubleDownActivity activity = DoubleDownApplication.getActivity();
					if(activity != null){
						// Before the game has loaded there is nothing to wake, so only finished()
						// runs.
						if (activity.hasLoaded()) {
							BridgeManager.NotifyGame("DD.Controller.sendEvent('wake');");
							Log.d("DDI", "Sending wake");
							BillingFactory.getCurrentBillingService().DoStart(activity);
						}
					}
					finished();
				}
			});
		}
		else{
			finished();
		}
	}
}
