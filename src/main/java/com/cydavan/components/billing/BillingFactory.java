/*
 * Picks a billing backend by platform and keeps the last choice in a static field.
 * getCurrentBillingService returns that choice until the next GetBillingService call. Unknown
 * platforms give null.
 */
package com.cydavan.components.billing;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.cydavan.GameData;
import com.cydavan.components.billing.amazon.AmazonBillingServiceV2;
import com.cydavan.components.billing.google.GoogleV3BillingService;
import com.cydavan.components.billing.samsung.SamsungBillingService;

public class BillingFactory {
	/**
	 * Returns USE_SAMSUNGPAY, which is the constant false.
	 */
	public static boolean ForceSamsungPay() {
		// billing factory will check for the device type & instantiate
		// appropriate billing service
		return USE_SAMSUNGPAY;
	}
	
	//Flag for Samsung Pay release
	private static final boolean USE_SAMSUNGPAY = false; 

	private static AbsBillingService _currentService = null;
	
	
	public static AbsBillingService getCurrentBillingService()
	{
		return _currentService;
	}
	
	/**
	 * Each call builds a new service instance and replaces the stored one, including with null for
	 * an unmatched platform.
	 */
	public static AbsBillingService GetBillingService(Context context, GameData.Platforms platform)
	{
		switch (platform) {
		case Google:
			PackageManager packageManager = context.getPackageManager();
			// The installer name can be null, for example when the installer is unknown; the null
			// check then falls through to Google billing.
			String packageInstaller = packageManager.getInstallerPackageName(context.getPackageName());
			// The Google platform switches to Samsung billing only when the installer package
			// equals this fixed Samsung apps name.
			if(packageInstaller != null && packageInstaller.equals("com.sec.android.app.samsungapps"))
			{
				Log.d("DDI","Using Samsung Billing");
				_currentService = new SamsungBillingService();
			}
			else
			{
				Log.d("DDI","Using Google Billing");
				_currentService = new GoogleV3BillingService();
			}
			break;

		case Amazon:
			Log.d("DDI","Using Amazon Billing");
			_currentService = new AmazonBillingServiceV2();
			break;

		case Samsung:
			Log.d("DDI","Using Samsung Billing");
			_currentService = new SamsungBillingService();
			break;

		case PlayPhone:
			Log.d("DDI","Using Play Phone Billing");
			_currentService = new PlayPhoneBilling();
			break;

		// Reached by any other platform value.
		default:
			Log.w("DDI", "Unable to find billing service");
			_currentService = null;
			break;
		}
		return _currentService;
	}
}
