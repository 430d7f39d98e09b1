package com.cydavan.inapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.cydavan.components.facebook.SessionStore;

import java.util.ArrayList;

/**
 * This class will handle intents sent from market to control DD Mobile
 * 
 *  DDIMCP URL urlvalue PARAM paramvalue
 *  
 *  The DDIMCP key denotes that this is a controlreceiver command.
 *  The URL key is followed by its value (could be empty), which is written to prefs.
 *  The PARAM key is likewise followed by its value.
 */
public class ControlReceiver extends BroadcastReceiver {

	private static final String KEY = "DDIControlPrefs";

	/**
	 * This function will receive intents and write them to preference.
	 * If a null intent is sent then the preferances will be reset as well
	 * as the saved Facebook tokens
	 */
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		Log.d("DDI","Receive control intent");
		if(intent != null) {
			ArrayList<String> params = intent.getStringArrayListExtra("DDIMCPPARAM");
			if(params != null) {
				if(params.size() >= 3) {
					handleList(context,params);
				}
			}
		}
		else {
			Log.d("DDI","Received null intent clearing");
			// Reset saved shared pref
			SharedPreferences.Editor editor = context.getSharedPreferences(KEY,Context.MODE_PRIVATE).edit();
			editor.remove("URL");
			editor.remove("PARAMS");
			editor.commit();
			
			// Reset saved token
			SessionStore.clear(context);
		}
	}
	
	/** Writes the command's details to preferences
	 */
	private void handleList(Context context, ArrayList<String> params) 
	{
		// first key must be to start
		String key = params.get(0);
		if(key.equals("DDIMCP")) {
			// Fill this up with params
			SharedPreferences.Editor editor = context.getSharedPreferences(KEY,Context.MODE_PRIVATE).edit();

			// Now start with URL
			if( params.get(1).equals("URL") )
				handleUrl(editor, params.get(2));
			
			if( params.size() >= 5 && params.get(3).equals("PARAM") )
				handleParams(editor, params.get(4));
			
			editor.commit();
			
			// Clear the facebook token
			SessionStore.clear(context);
		}
	}

	private void handleUrl(SharedPreferences.Editor editor, String urlString) {
		if(urlString != null && urlString.length() > 0) {
			Log.d("DDI", "Updating url: " + urlString);
			editor.putString("URL", urlString);
		} else {
			Log.d("DDI", "Removing url: " );
			editor.remove("URL");
		}		
	}		
	
	private void handleParams(SharedPreferences.Editor editor, String paramString) {
		if(paramString != null && paramString.length() > 0) {
			Log.d("DDI","Updating Params" + paramString);
			editor.putString("PARAMS", paramString);
		} else {
			Log.d("DDI","Removing Params");
			editor.remove("PARAMS");
		}
	}		
	
	public static String getURL(Context context) {
		String urlString = context.getSharedPreferences(KEY,Context.MODE_PRIVATE).getString("URL", "" );
		if(urlString.endsWith(".com/")) {
			urlString = "http://" + urlString; 
		}
		return urlString;
	}
	
	public static String getParams(Context context) {
		String params = context.getSharedPreferences(KEY,Context.MODE_PRIVATE).getString("PARAMS", "");
		return params;
	}
}
