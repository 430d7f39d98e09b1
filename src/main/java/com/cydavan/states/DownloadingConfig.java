/*
 * Loads saved audio and the mobile config on the calling thread, and stores the config on the
 * activity when MobileConfig.isValid accepts it. An invalid config swaps the root layout's
 * background to the maintenance drawable on the UI thread and cancels the state manager.
 * finished() is reached on every path, including a missing activity.
 */
package com.cydavan.states;

import android.widget.LinearLayout;

import com.cydavan.DoubleDownActivity;
import com.cydavan.DoubleDownApplication;
import com.cydavan.R;
import com.cydavan.components.AudioOnDeviceManager;
import com.cydavan.components.DDMobileConfigGrabber;
import com.cydavan.models.MobileConfig;

public class DownloadingConfig extends State {

	@Override
	public void run() {
		DoubleDownActivity activity = DoubleDownApplication.getActivity();
		
		if(activity != null) {
					activity._savedAudio = AudioOnDeviceManager.get();
					
					MobileConfig config = 
							(new DDMobileConfigGrabber()).grab();
					
					if(MobileConfig.isValid(config)) {
						activity._curConfig = config;
						
					} else {
						activity.runOnUiThread(new Runnable() {
							public void run() {
								DoubleDownActivity activity = DoubleDownApplication.getActivity();
								
								if(activity != null) {
									informUserWeCanNotProceed(activity);
								}
									
							}});
							
						activity._stateManager.cancel();
					}
		}
		finished();
	}
	
	private void informUserWeCanNotProceed(DoubleDownActivity activity) {
		// Changes views, so it is called only from the UI-thread runnable above.
		LinearLayout root = (LinearLayout)activity.findViewById(R.id.root);
		root.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.maintenance));
	}
}
