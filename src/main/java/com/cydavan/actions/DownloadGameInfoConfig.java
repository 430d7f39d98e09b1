package com.cydavan.actions;

import android.util.Log;

import com.cydavan.DoubleDownActivity;
import com.cydavan.DoubleDownApplication;
import com.cydavan.asset.gameinfo.GameInfoHelper;
import com.cydavan.misc.DoubleDownUtils;
import com.cydavan.models.GameInfo;

/** Attempts to download the game info data */
public class DownloadGameInfoConfig extends Action{
	private String _configUrl;
	
	/**
	 * 
	 * @param configUrl The server endpoint used to download game data
	 */
	public DownloadGameInfoConfig(String configUrl){
		_configUrl = configUrl;
	}
	
	@Override
	public void run() {
		DoubleDownActivity activity = DoubleDownApplication.getActivity();
		if(activity != null){
			// the actual server endpoint we will get data from is currently unknown, so don't even try to download it
			if(_configUrl == null || _configUrl.equals("CHANGE ME WITH THE FINAL ENDPOINT URL")){
				Log.w("DDI", "Unable to download game info: Invalid game config URL - " + _configUrl);
			}
			else{
				// Download, parse and save share one try, so a failure at any step skips the rest
				// and is only logged.
				try{
					// handle an update of asset info (if needed) 
					String gameInfoConfigJson = DoubleDownUtils.downloadFileToString(_configUrl);
					GameInfoHelper gameInfoHelper = new GameInfoHelper(activity);
					GameInfo gameInfo = gameInfoHelper.parse(gameInfoConfigJson);
					gameInfoHelper.save(gameInfo);
				}
				catch(Exception e){
					Log.w("DDI", "Unable to download game info: " + e.getMessage());
				}
			}
		}
		else{
			Log.w("DDI", "Unable to download game info: activity is null");
		}
		
		// Reached on every path, including a null activity.
		finished();
	}
}
