package com.cydavan.push;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import com.pribelix.android.sdk.OlAndroidLibrary;
import com.pribelix.android.sdk.Options;

import org.OpenUDID.OpenUDID_manager;

/**
 * Wrapper around the PribeLix library for push notifications.
 */
public class OLPushManager {
	public final static String APP_KEY_DEBUG = "YOUR_OL_DEBUG_APP_KEY";
	public final static String APP_KEY_PROD = "YOUR_OL_PROD_APP_KEY";
	
	private final static String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";
	
	private static final String PREFS_NAME = "notif_prefs";	
	private final static String TOKEN_KEY = "notif_token_key";
	private final static String TRACKING_ID_KEY = "trackingIdKey";
	
	private static final String TAG = "OLPushManager";
	
	/**
	 * Mode 0 is MODE_PRIVATE. The application context keeps the preferences from holding on to an
	 * activity.
	 */
	private static SharedPreferences getSharedPrefs(Context context) {
		return context.getApplicationContext().getSharedPreferences(PREFS_NAME, 0);
	}

	/**
	 * Init PribeLix
	 * @param app The application
	 */
	public static void init(Application app) {
		Log.d(TAG, "init called");

		Options options = new Options();
		// Builds without the debuggable flag use the production key. Debuggable builds use the
		// debug key.
		boolean isProd = (app.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0;
		 if (isProd) {
	            options.appKey = APP_KEY_PROD;
	     }
		else {
            options.appKey = APP_KEY_DEBUG;
	     }
		
		options.gcmSenderId = GCM_SENDER_ID;
		// Read once here. A tracking id stored afterwards through setTrackingId does not change
		// these options.
		options.trackingId = getTrackingId(app);
		
        Log.i(TAG, "TI: using " +options.trackingId);
                
		// Android library configuration
		OlAndroidLibrary.init(app, options);
	}
	
	/**
	 * Get the GCM token.
	 * 
	 * When it is not available, the last stored one will be returned.
	 * @return GCM token
	 */
	public static String getToken(Context context)
	{
		final SharedPreferences settings = getSharedPrefs(context);
		String token = OlAndroidLibrary.getInstance(context.getApplicationContext()).getDeviceToken();
		// A non-empty token is cached with a synchronous commit. Otherwise the last cached token
		// is returned, or an empty string if none was ever stored.
		if (token != null && token.length() > 0) {
			settings.edit().putString(TOKEN_KEY, token).commit();
		} else {			
			token = settings.getString(TOKEN_KEY, "");
		}

		return token;
	}
	
	/**
	 * Set the tracking id to use for session tracking.
	 * 
	 * @param context Context to use
	 * @param trackingId The user identifier; ignored when null
	 */
	public static void setTrackingId(Context context, String trackingId) {
		if (trackingId != null) {	
			final SharedPreferences settings = getSharedPrefs(context);
			settings.edit().putString(TRACKING_ID_KEY, trackingId).commit();			
		}
	}
	
	/**
	 * Get the Tracking ID to use for session tracking.
	 * 
	 * Returns the id stored through setTrackingId(), or the device's OpenUDID
	 * when none has been stored.
	 * 
	 * @return the tracking id
	 */
	public static String getTrackingId(Context context)
	{
		// Make sure the OpenUDID is initialised.
		OpenUDID_manager.sync(context);
		// The OpenUDID is computed even when a stored id exists, since it only serves as the
		// default below.
		String defaultTrackingId = OpenUDID_manager.getOpenUDID(context);
				
		// Return the last stored value.
        final SharedPreferences settings = getSharedPrefs(context);
		return settings.getString(TRACKING_ID_KEY, defaultTrackingId);
	}
	

}
