/*
 * On the UI thread, copies the server config's asset URL, query parameters and Facebook id into
 * GameData. It builds the AudioGrabber from the config and the audio saved by DownloadingConfig,
 * then sets up Facebook and registers the network receiver. finished() is called inside the posted
 * runnable, so the action ends only after that work has run.
 */
package com.cydavan.actions;

import android.util.Log;

import com.cydavan.DoubleDownActivity;
import com.cydavan.DoubleDownApplication;
import com.cydavan.GameData;
import com.cydavan.asset.CacheAssetManager;
import com.cydavan.components.AudioGrabber;
import com.cydavan.components.NetworkStateReceiver;
import com.cydavan.facebook.DDFacebook;

public class InitGame extends Action {

	@Override
	public void run() {
		DoubleDownActivity ddActivity = DoubleDownApplication.getActivity();
		if (ddActivity != null) {
			ddActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					DoubleDownActivity activity = DoubleDownApplication.getActivity();
					if (activity != null) {
						GameData.assetUrl = activity.mCurConfig.serverConfig.assetBaseURL;
						Log.d("DDI", " ---------------- assetURL = " + GameData.assetUrl);

						GameData.urlParams = activity.mCurConfig.serverConfig.queryParams;
						// With the native cache on, every "&appcache" token becomes
						// "&nativeCache". For example, "a=1&appcache" turns into
						// "a=1&nativeCache".
						if (CacheAssetManager.isEnabled()) {
							GameData.urlParams = GameData.urlParams.replace("&appcache", "&nativeCache");
						}

						GameData.FacebookId = activity.mCurConfig.serverConfig.facebookId;
						activity.setAudioGrabber(new AudioGrabber(activity, activity.mCurConfig, activity.mSavedAudio));

						DDFacebook.getInstance().setupFacebook(GameData.FacebookId);

						NetworkStateReceiver.getInstance().setGameInitialized();
						NetworkStateReceiver.getInstance().register();
					}

					finished();
				}
			});
		} else {
			finished();
		}
	}
}
