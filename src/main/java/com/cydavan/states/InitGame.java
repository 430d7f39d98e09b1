/*
 * Builds the game's runtime services on the UI thread from the config that DownloadingConfig
 * stored on the activity. Server settings are copied into GameData statics first. Then the audio
 * grabber, the Google billing pieces, Facebook, sensors, the audio manager and a connectivity
 * receiver are created. Finally the web view gets its clients, and the chrome client receives most
 * of those objects. finished() runs only after all setup, so the next state sees a fully wired
 * activity.
 */
package com.cydavan.states;

import android.content.IntentFilter;
import android.webkit.WebChromeClient;

import com.cydavan.DoubleDownActivity;
import com.cydavan.DoubleDownApplication;
import com.cydavan.GameData;
import com.cydavan.components.AppWebViewClient;
import com.cydavan.components.AudioGrabber;
import com.cydavan.components.DDPurchaseObserver;
import com.cydavan.components.DDPurchaseVerifier;
import com.cydavan.components.DDSensorManager;
import com.cydavan.components.DDWebChromeClient;
import com.cydavan.components.NetworkStateReceiver;
import com.cydavan.components.Security;
import com.cydavan.components.facebook.DDFacebook;
import com.cydavan.inapp.BillingService;

public class InitGame extends State {

	@Override
	public void run() {
		DoubleDownActivity ddActivity = DoubleDownApplication.getActivity();
		
		if(ddActivity != null) {
			ddActivity.runOnUiThread(new Runnable() {
				public void run() {
			        DoubleDownActivity activity = DoubleDownApplication.getActivity();
		        	
		        	// Requires activity._curConfig to be non-null, since it is read without a
		        	// check.
		        	GameData.assertUrl = activity._curConfig.serverConfig.assetBaseURL;
		        	GameData.urlParams = activity._curConfig.serverConfig.queryParams;
		        	// FacebookId must be set here, before DDFacebook is constructed with it below.
		        	GameData.FacebookId = activity._curConfig.serverConfig.facebookId;
		        	
		    		activity._audioGrabber = 
		    				new AudioGrabber(activity, activity._curConfig, activity._savedAudio);
		        	
		        	if( GameData.CurrentPlatform == GameData.Platforms.Google ) {
			    		activity._billingService = new BillingService();
			    		activity._billingService.setContext(activity);
		    					    		
				        activity.mDoubleDownActivityPurchaseObserver =
				                new DDPurchaseObserver(activity, activity._handler);
				        
				    	activity._purchaseVerifier = new DDPurchaseVerifier(activity);
				    	Security.setVerifier( activity._purchaseVerifier );
		
			    		// When billing is unsupported, a dialog with id 1 is requested, but setup
			    		// still continues.
			    		if( !activity._billingService.checkBillingSupported()) {
			    			activity.showDialog(1);
			    		}
		        	} 

			        activity._doubleDownFacebook = new DDFacebook(GameData.FacebookId);
			        activity._doubleDownSensorManager = new DDSensorManager();
				
				    activity._audioManager.init(activity);
				    
				    activity._doubleDownFacebook.setupFacebook();
				    
			        activity._networkStateReceiver = new NetworkStateReceiver();
			        IntentFilter filter = new IntentFilter();
			        // Registers the receiver for the system connectivity-change broadcast.
			        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
			        activity.registerReceiver(activity._networkStateReceiver , filter);
			        activity.wv.setWebViewClient(new AppWebViewClient());
		
		            // On non-Google platforms this code never assigns _billingService or
		            // _purchaseVerifier, so the chrome client gets whatever those fields already
		            // hold.
		            WebChromeClient webChrome = 
		            		new DDWebChromeClient(activity._audioManager, 
		            						  activity._doubleDownFacebook,
		            						  activity._billingService,
		            						  activity._purchaseVerifier, 
		            						  activity._audioGrabber,
		            						  activity._curConfig.productConfig);
		            
		            activity.wv.setWebChromeClient(webChrome);
		        	finished();
				}});

			
		} else {
			finished();
		}

	}

}
