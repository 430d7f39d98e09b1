/*
 * Chooses the store platform for this install and sets up billing for it. selectCurrentPlatform
 * picks Samsung when that is forced, and otherwise maps the installer package to Google, Amazon or
 * Samsung. With no installer, it uses the sampay server parameter, else Amazon unless the Play
 * Store package is installed. setPlatorm records the platform in GameData, creates the billing
 * service, applies the product config, initializes Amazon billing, posts tracking setup to the UI
 * thread and finishes.
 */
package com.cydavan.actions;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.util.Log;

import com.cydavan.DoubleDownActivity;
import com.cydavan.DoubleDownApplication;
import com.cydavan.GameData;
import com.cydavan.components.billing.BillingFactory;
import com.cydavan.components.billing.amazon.AmazonBillingServiceV2;

import java.util.List;

public class SetPlatform extends Action {
	private static final String TAG = "SetPlatform";

	private Context mContext;
	
	@Override
	public void run() {
		mContext = DoubleDownApplication.getActivity();
		if(mContext == null){
			Log.e("DDI", "Unable to set billing service : activity is null");
			finished();
		}
		else{
			selectCurrentPlatform();
			whenDone();
		}
	}
	
	private void setPlatorm(final GameData.Platforms platform)
	{
		Log.d("DDI", "setting platform to " + platform.name());
		GameData.setCurrentPlatform(platform);
		GameData.setCurrentBillingPlatform(platform);
		// The service is created from the billing platform stored on the previous line, so that
		// setter must come first.
		BillingFactory.GetBillingService(mContext, GameData.getCurrentBillingPlatform()).DoCreate(mContext);
		
		final DoubleDownActivity activity = DoubleDownApplication.getActivity();
		// Reads mCurConfig, which DownloadingConfig sets from a valid config, so this action
		// depends on that step having run.
		BillingFactory.getCurrentBillingService().setChipsStoreCategory(activity.mCurConfig.productConfig);
		
		// Only the Amazon service gets an explicit initialize() after DoCreate.
		if(GameData.getCurrentBillingPlatform() == GameData.Platforms.Amazon){
            AmazonBillingServiceV2 amazonBillingService = (AmazonBillingServiceV2)BillingFactory.getCurrentBillingService();
            amazonBillingService.initialize();
		}
		
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try
				{
					//add Kochava Proxy Interface
					activity.setupKochavaProxy();
					activity.trackLaunchEvent();
					activity.trackNotificationEvent();
				}catch(Exception e)
				{
					Log.d(TAG, "Kochava failed setting up Proxy");
				}
			}
		});

		finished();
	}
	
	private void selectCurrentPlatform(){
		GameData.Platforms selectedPlatform;
		if(BillingFactory.ForceSamsungPay()){
			selectedPlatform = GameData.Platforms.Samsung;
		}
		else{
			// get the package name of the store that installed this application
			String installer = mContext.getPackageManager().getInstallerPackageName(mContext.getPackageName());
			// A null installer means no store recorded installing the package.
			if (installer != null) { // it was installed by something!
				if (installer.equals("com.android.vending")) { // yes, the standard package manager
					selectedPlatform = GameData.Platforms.Google;
				} else if (installer.equals("com.amazon.venezia")){
					selectedPlatform = GameData.Platforms.Amazon;
	            } else if (installer.equals("com.sec.android.app.samsungapps")) {
	                selectedPlatform = GameData.Platforms.Samsung;
	            }
				else{
					// Any installer other than the three listed falls back to Google.
					selectedPlatform = GameData.Platforms.Google; // By Default we move to Google.
				}
			} else{
				String sampayMode = GameData.getServerParam(mContext, "sampay");
				if(sampayMode != null){
					selectedPlatform = GameData.Platforms.Samsung;
				}
				else{
					// Amazon is only the starting value. For example, an install with no installer
					// on a device that has the Play Store package ends up as Google.
					selectedPlatform = GameData.Platforms.Amazon;
    
    	    	    // Do a check for the google packaged installed on the device
    	    	    final List<PackageInfo> installedPackages = mContext.getPackageManager().getInstalledPackages(0);
    	    	    for (final PackageInfo packageInfo : installedPackages)
    	    	    {
    	    	        if (packageInfo.packageName.equals("com.android.vending"))
    	    	        {
    	    	    		selectedPlatform = GameData.Platforms.Google;
    	    	            break;
    	    	        }
    	    	    }
				}
			}
		}
		
		setPlatorm(selectedPlatform);
	}	
}
