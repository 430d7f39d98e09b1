/*
 * Receives a broadcast carrying a string list under "DDIMCPPARAM". When the list starts with
 * "DDIMCP", it stores a URL and optional params in the "DDIControlPrefs" preferences, resets the
 * asset cache and game info database, and logs out of Facebook. A null intent instead clears both
 * stored values and logs out if a Facebook access token exists. getURL and getParams read those
 * values back for other code.
 */
package com.cydavan.misc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences.Editor;
import android.util.Log;

import com.cydavan.asset.CacheAssetManager;
import com.cydavan.asset.gameinfo.GameInfoDatabase;
import com.cydavan.facebook.DDFacebook;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;

import java.util.ArrayList;

public class ControlReceiver extends BroadcastReceiver {

	private static final String KEY = "DDIControlPrefs";

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("DDI", "Receive control intent");
		if (intent != null){
			ArrayList<String> mcpParams = intent.getStringArrayListExtra("DDIMCPPARAM");
			if (mcpParams != null){
				// handleList reads indices 0 to 2 without checking the size, so fewer than three
				// entries are ignored here.
				if (mcpParams.size() >= 3){
					handleList(context, mcpParams);
				}
			}
		}
		else{
			Log.d("DDI", "Received null intent clearing");

			Editor p = context.getSharedPreferences(KEY, 0).edit();
			p.remove("URL");
			p.remove("PARAMS");
			p.commit();

			AccessToken accessToken = AccessToken.getCurrentAccessToken();
			if (accessToken!=null){
				LoginManager.getInstance().logOut();
			}
		}
	}

	private void handleList(Context context, ArrayList<String> list) {
		if (list.get(0).equals("DDIMCP")) {
			Editor p = context.getSharedPreferences(KEY, 0).edit();

			// When the second entry is not "URL", the stored URL is left as it was, but the resets
			// and logout below still run.
			if (list.get(1).equals("URL")) {
				String url = list.get(2);
				handleUrl(p, url);


			}
			// The PARAM pair is optional; only read it when both entries are present
			if (list.size() > 4 && list.get(3).equals("PARAM")) {
				String params = list.get(4);

				handleParams(p, params);
			}

			if (!CacheAssetManager.isEnabled()) {
				CacheAssetManager.initCache(context);
			}
			CacheAssetManager.resetAssetDB(context);
			GameInfoDatabase.getInstance().reset(context);

			// commit writes synchronously and comes after the resets, so the new URL and params
			// are saved only once the asset and game info resets have returned.
			p.commit();

			if(DDFacebook.isSessionValid()){
				LoginManager.getInstance().logOut();
			}
		}
	}

	private void handleUrl(Editor p, String url) {
		// A null or empty value removes the key, so sending an empty URL clears the saved one
		// instead of storing "".
		if (url != null && url.length()>0) {
			Log.d("DDI", "Updating url: " + url);
			p.putString("URL", url);
		} else {
			Log.d("DDI", "Removing url: ");
			p.remove("URL");
		}
	}

	private void handleParams(Editor p, String params) {
		if (params != null && params.length()>0) {
			Log.d("DDI", "Updating Params" + params);
			p.putString("PARAMS", params);
		} else {
			Log.d("DDI", "Removing Params");
			p.remove("PARAMS");
		}
	}

	public static String getURL(Context context) {
		String url = context.getSharedPreferences(KEY, 0).getString("URL", "");

		if (url.endsWith(".com/")){
			url = "http://" + url;
		}
		return url;
	}

	public static String getParams(Context context) {
		String param = context.getSharedPreferences(KEY, 0).getString("PARAMS", "");

		return param;
	}
}
