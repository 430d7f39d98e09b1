/*
 * Fetches a named audio pack for the game's JavaScript layer and reports the result by publishing
 * a pubsub event through the activity's script bridge. getMusic checks external storage and
 * compares the pack's configured version with the one recorded in AudioOnDevice. It then either
 * publishes 'audioDownloaded' at once or starts DownloadAudioToExternalStorage on the UI thread.
 * That task downloads the archive from GameData.assetUrl plus the pack's path, unzips it into the
 * pack's folder, records and saves the new version, deletes the zip and publishes success or
 * 'audioDownloadError'. A progress dialog is created before the work and dismissed after it.
 */
package com.cydavan.components;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import com.cydavan.DoubleDownActivity;
import com.cydavan.GameData;
import com.cydavan.R;
import com.cydavan.misc.DoubleDownUtils;
import com.cydavan.models.AudioArchive;
import com.cydavan.models.MobileConfig;
import com.cydavan.utils.MobileAnalytics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AudioGrabber {

	MobileConfig _curConfig;
	DoubleDownActivity _activity;
	/**
	 * Set by getMusic and read by needNewAudioDownload and the posted runnables, so it always
	 * holds the pack requested most recently.
	 */
	String _audioFilename;
	AudioOnDevice _savedAudio;
	DownloadAudioToExternalStorage _downloadThread;
	
	public AudioGrabber(DoubleDownActivity activity, MobileConfig currentConfig, AudioOnDevice savedAudio){
		_activity = activity;
		_curConfig = currentConfig;
		_savedAudio = savedAudio;
	}
	
	/**
	 * Skips a download only when the pack is already recorded with a version string equal to the
	 * current config's. "3" against "3" skips; "3" against "4", or no record, downloads.
	 */
	private boolean needNewAudioDownload(){
		boolean needDownload = true;
		
		if (_savedAudio.hasArchive(_audioFilename)) {
			String currentVersion = _curConfig.audioConfig.GetAudioArchiveByName(_audioFilename).version;
			String versionOnDevice = _savedAudio.getArchive(_audioFilename).version;
			
			if (currentVersion.equals(versionOnDevice)) {
				needDownload = false;
			}
		}
		
		return needDownload;
	}
	
	public void getMusic(String packname) {
		Log.d("ejecta", "getMusic " + packname);
		Log.d("ejecta", "getMusic activity " + _activity);
		Log.d("ejecta", "getMusic curConfig " + _curConfig);
		Log.d("ejecta", "getMusic _savedAudio " + _savedAudio);
		
		// Without writable external storage nothing happens and no event is published.
		if (DoubleDownUtils.isExternalStorageWritable()) {
			_audioFilename = packname;
			boolean needToDownloadAudio = needNewAudioDownload();
			if (needToDownloadAudio) {
				// Executing the AsyncTask and showing its dialog in onPreExecute need the UI
				// thread, so both are posted there.
				_activity.runOnUiThread(new Runnable() {
					public void run() {
						_downloadThread = new DownloadAudioToExternalStorage(_activity, _curConfig, _savedAudio);
						_downloadThread.execute(_audioFilename);
					}
				});				
			} else {
				_activity.runOnUiThread(new Runnable() {
					public void run() {
						String script = "casino.Slots.environment.getPubsub().publish('audioDownloaded', '" + _audioFilename + "')"; 
						_activity.nativeEvaluateJavaScript(script);
					}
				});
			}
		}
	}	
	
	/**
	 * Each execute call handles one pack, named by the first argument. The task returns 1 whatever
	 * the outcome, so success or failure reaches JavaScript only through the published events.
	 */
	class DownloadAudioToExternalStorage extends AsyncTask<String, Integer, Integer> {
	 
	    DoubleDownActivity _ddActivity;
	    ProgressDialog _progressDialog;
	    MobileConfig _config;
	    AudioOnDevice _savedAudio;
	 
	    public DownloadAudioToExternalStorage(DoubleDownActivity ddActivity, MobileConfig config, AudioOnDevice savedAudio){
	        this._ddActivity = ddActivity;
	        _config = config;
	        _savedAudio = savedAudio;
	    }
	 
	    @Override
	    protected Integer doInBackground(String... audioFilenames) {
	    	try {
	    		boolean successfulExtraction = false;
	    		AudioArchive archiveToDL = _config.audioConfig.GetAudioArchiveByName(audioFilenames[0]);
		    	Log.d("ejecta", "doInBackground audiofilenames " + audioFilenames[0]);
		    	Log.d("ejecta", "doInBackground GameData.assetUrl " + GameData.assetUrl);
		    	Log.d("ejecta", "doInBackground archiveToDL.path " + archiveToDL);
		    	
		        String downloadUrl = GameData.assetUrl + archiveToDL.path;
				// The start and stop analytics entries share downloadUrl as their key; stop is
				// recorded only when no exception leaves the try block.
				MobileAnalytics.addEventDescriptionLocal("AudioAssetDownload", downloadUrl + "/start", System.nanoTime());
				
		        // The zip is named after the URL's last segment, so a path ending in
		        // /packs/music.zip is saved as music.zip inside the extraction folder.
		        String[] parts = downloadUrl.split("/");
		    	String archiveName = parts[parts.length - 1];
		        String extractionPath = GameData.getAudioExtractionPath(_ddActivity, File.separator + archiveToDL.name);
		        
		        // A null extraction path skips the download and ends in the error event.
		        if (extractionPath != null) {
		        	String savePath = extractionPath + File.separator + archiveName;
		        	File downloadedFile = downloadFile(downloadUrl, savePath);
				
		        	if(downloadedFile != null && downloadedFile.exists()){
		        		// The record is updated and saved only after a successful unzip, so a
		        		// failed extraction keeps the old version on record and the next getMusic
		        		// tries again. The zip is deleted either way.
		        		boolean unzipSuccess = DoubleDownUtils.unZip(savePath, extractionPath);
	
		        		if (unzipSuccess) {
		        			_savedAudio.updateAudioArchives(archiveToDL);
			                AudioOnDeviceManager.save(_savedAudio);
			                
		        			successfulExtraction = true;
		        		}
		        		DoubleDownUtils.DeleteRecursive(downloadedFile);
		        	}
		        }
		        
		        if (successfulExtraction) {
		        	_activity.runOnUiThread(new Runnable() {
						public void run() {
							String script = "casino.Slots.environment.getPubsub().publish('audioDownloaded', '" + archiveToDL.name + "')"; 
							_activity.nativeEvaluateJavaScript(script);
						}
					});
		        }else{
		        	_activity.runOnUiThread(new Runnable() {
						public void run() {
							String script = "casino.Slots.environment.getPubsub().publish('audioDownloadError', '" + archiveToDL.name + "')"; 
							_activity.nativeEvaluateJavaScript(script);
						}
					});
		        }
				MobileAnalytics.addEventDescriptionLocal("AudioAssetDownload", downloadUrl + "/stop", System.nanoTime());

	    	}catch(Exception e){
	    		e.printStackTrace();
	    		final AudioArchive archiveToDL = _config.audioConfig.GetAudioArchiveByName(audioFilenames[0]);
	    		_activity.runOnUiThread(new Runnable() {
					public void run() {
						String name = "Audio archive is null";
						if(archiveToDL != null){
							name = archiveToDL.name;
						}
						String script = "casino.Slots.environment.getPubsub().publish('audioDownloadError', '" + name + "')"; 
						_activity.nativeEvaluateJavaScript(script);
					}
				});
	    	}
	    	
	        return 1;
	    }
	 
	    @Override
	    protected void onPostExecute(Integer result) {
	    	// Clearing the outer reference marks that no download is running.
	    	_downloadThread = null;
	    	
	    	if (_progressDialog.isShowing()) {
		    	_progressDialog.dismiss();
		    }
	    }
	 
	    @Override
	    protected void onPreExecute() {
	        _progressDialog = new ProgressDialog(_ddActivity);
	        _progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
	        _progressDialog.setMessage(_ddActivity.getString(R.string.download_music_progress));
	        _progressDialog.setProgress(0);
	        _progressDialog.show();
	        
			_ddActivity.onClearTimeout();
	    }
	 
	    @Override
	    protected void onProgressUpdate(Integer... progress) {
	    	// Values are percentages from downloadFile; the dialog closes once 100 is reached,
	    	// before onPostExecute runs.
	    	_progressDialog.setProgress(progress[0]);
	        
	        if (progress[0] >= 100) {
	        	_progressDialog.dismiss();
	        }
	    }
	 
	    /**
	     * Streams the URL into destFileName in 1 KB chunks after creating the parent folders, and
	     * publishes progress as downloaded*100/total. For example, 512 KB of a 2048 KB file gives
	     * 25. Returns null on any exception.
	     */
	    private File downloadFile(String url, String destFileName) {
	    	File download = null;
	    	
	        try {
				java.net.URL resourceUrl = new URL(url);
				HttpURLConnection urlConnection = (HttpURLConnection) resourceUrl.openConnection();
				urlConnection.setUseCaches(false);
				
				download = new File(destFileName);
				download.getParentFile().mkdirs();
				
				FileOutputStream fileOutput = new FileOutputStream(destFileName);
				InputStream inputStream = urlConnection.getInputStream();
				int totalSize = urlConnection.getContentLength();
				int downloadedSize = 0;
				byte[] buffer = new byte[1024];
				int bufferLength = 0;

				while ((bufferLength = inputStream.read(buffer)) > 0) {
					fileOutput.write(buffer, 0, bufferLength);
					downloadedSize += bufferLength;
					publishProgress((downloadedSize * 100 / totalSize));
				}
				fileOutput.close();
				urlConnection.disconnect();
	        } catch (Exception e) {
	        	download = null;
	            e.printStackTrace();
	        }
	        
	        return download;
	    }
	}
}
