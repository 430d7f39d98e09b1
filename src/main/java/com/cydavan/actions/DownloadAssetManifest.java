/*
 * Downloads the complete asset map from the given URL and passes its text to the activity's native
 * config reader. The download is timed as a startup metric. A missing activity or an exception
 * from the native reader still reaches finished().
 */
package com.cydavan.actions;

import android.util.Log;

import com.cydavan.DoubleDownActivity;
import com.cydavan.DoubleDownApplication;
import com.cydavan.misc.DoubleDownUtils;
import com.cydavan.tracking.MetricsUtils;

/** Download the full asset map. */
public class DownloadAssetManifest extends Action{
	private String _cacheUrl;
	
	public DownloadAssetManifest(String cacheUrl){
		_cacheUrl = cacheUrl;
	}
	
	@Override
	public void run() {
		DoubleDownActivity activity = DoubleDownApplication.getActivity();
		if(activity != null){
			// Download the full manifest
			MetricsUtils.startTimer("rxRemoteAssetManifest");
			String manifest = DoubleDownUtils.downloadFileToString(_cacheUrl);
			// This uses the same key as startTimer above, so the recorded time covers only the
			// download, not the parsing.
			MetricsUtils.recordStartupTime("rxRemoteAssetManifest");
		
			// Process the manifest
			try{
				Log.d("DDI", "Cache: processing full manifest...");
				activity.nativeReadConfigFile(manifest);
				Log.d("DDI", "Cache: processing full manifest complete");
			}
			catch(Exception e){}
		}
		finished();
	}
}
