/*
 * On the UI thread, stores the screen size in landscape order, hides the main view, shows a
 * loading dialog and starts the game. The first load waits for the native initialization signal,
 * passes the audio info and loads the game URL; later loads call onReload() instead. Any exception
 * makes tryLoadGame return false, and a failure dialog whose OK closes the activity is shown.
 * finished() runs after either outcome.
 */
package com.cydavan.actions;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

import com.cydavan.DoubleDownActivity;
import com.cydavan.DoubleDownApplication;
import com.cydavan.GameData;
import com.cydavan.R;
import com.cydavan.widget.DDProgressDialog;

public class LoadGame extends Action{

	@Override
	public void run() {
		DoubleDownActivity ddActivity = DoubleDownApplication.getActivity();
		if(ddActivity != null){
			ddActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {

					if (!tryLoadGame()){
						showMessage();
					}

					finished();
				}
			});
		} else {
			finished();
		}
	}

	private boolean tryLoadGame(){
		boolean loaded = true;
		try
		{
			DoubleDownActivity activity = DoubleDownApplication.getActivity();
			if (activity != null){
				GameData.Width = activity.getWindowManager().getDefaultDisplay().getWidth(); 
				GameData.Height = activity.getWindowManager().getDefaultDisplay().getHeight(); 
				// Width always ends up as the larger side. For example, a 1080x1920 portrait
				// reading becomes Width 1920, Height 1080.
				if(GameData.Height > GameData.Width) {
					int heightTemp = GameData.Height;
					GameData.Height = GameData.Width;
					GameData.Width = heightTemp;
				}
				
				System.gc();
				
				activity.hideMainView();
	
				// tryLoadGame already runs on the UI thread, so runOnUiThread executes this at
				// once. Its exceptions are swallowed so that a dialog error does not fail the
				// load.
				activity.runOnUiThread(new Runnable() {
	
					public void run() {
						try {
							DoubleDownActivity activity = DoubleDownApplication.getActivity();
							if (null == activity.mProgressDialog) {
								activity.mProgressDialog = new DDProgressDialog(activity);
								activity.mProgressDialog.setIndeterminate(true);
							}
							activity.mProgressDialog.setMessage(activity.getString(R.string.loading));
							if ((null == activity.mAlertDialog || !activity.mAlertDialog.isShowing()) && !activity.mProgressDialog.isShowing()) {
								activity.mProgressDialog.show();
							}
						} catch (Exception e) {}
					}
				});
	
				// mFirstLoad becomes true once the game URL has been loaded, so every later
				// LoadGame takes the onReload() branch.
				if (!activity.mFirstLoad) {
					// Wait for initialization event
					activity.getNativeInitializedSignal().await();
	
					// Send in saved audio information ASAP
					activity.nativeSetAudioInfo(activity.getAudioGrabber());
	
					Log.d("DDI", "DoubleDownActivity loadgame first time " + GameData.GameUrl(DoubleDownApplication.getActivity()));
					// The native initialized signal has been awaited and the audio info sent
					// before the URL is loaded.
					activity.nativeLoadUrl(GameData.GameUrl(DoubleDownApplication.getActivity()));
					activity.mFirstLoad = true;
				} else {
					Log.d("DDI", "DoubleDownActivity load reload");
					activity.onReload();
				}
				// The first call sets mLoading. A later call while it is still true only logs a
				// warning.
				if (!activity.mLoading) {
					activity.mLoading = true;
				} else {
					Log.w("DDI", "DoubleReload");
				}
			}
		}
		catch (Exception e)
		{
		    // Any exception thrown above, including from the native calls, reports the load as
		    // failed.
		    loaded = false;
		}
		
		return loaded;
		
	}
	
	private void showMessage(){
		DoubleDownActivity activity = DoubleDownApplication.getActivity();
		if(activity != null){
			activity.mAlertDialog = (new AlertDialog.Builder(activity))
					.setMessage(activity.getString(R.string.load_game_failed_text))
					.setTitle(activity.getString(R.string.load_game_failed_title))
					.setCancelable(true)
					.setNeutralButton(
							android.R.string.ok,
							new DialogInterface.OnClickListener() {

								public void onClick(
										DialogInterface dialog,
										int whichButton) {
									DoubleDownActivity activity = DoubleDownApplication.getActivity();
									activity.finish();
								}
							}).show();
		}
	}
}
