/*
 * Runs the startup configuration step. It saves on-device audio, shows a "checking" progress
 * dialog while the game is hidden, sets up the game-info database and asset cache, then fetches
 * the mobile config. A valid config is stored on the activity and checked against the server's
 * minimum and warning app versions. It then queues the follow-up actions: a game-info download, a
 * delta or full asset manifest, and LoadGame. An invalid config cancels the ActionManager and
 * shows either a check-internet dialog or a maintenance message. The activity fields
 * mProgressDialog, mAlertDialog and mCurConfig are shared with other actions.
 */
package com.cydavan.actions;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;

import com.cydavan.DoubleDownActivity;
import com.cydavan.DoubleDownApplication;
import com.cydavan.GameData;
import com.cydavan.R;
import com.cydavan.asset.CacheAssetManager;
import com.cydavan.asset.gameinfo.GameInfoDatabase;
import com.cydavan.asset.gameinfo.GameInfoHelper;
import com.cydavan.components.AudioOnDeviceManager;
import com.cydavan.components.DDMobileConfigGrabber;
import com.cydavan.models.MobileConfig;
import com.cydavan.models.ServerConfig;
import com.cydavan.widget.DDProgressDialog;

/** Get the mobile config from our servers and process the response */
public class DownloadingConfig extends Action {

	/** Set when the installed version is below the server minimum and an update is required. */
	private boolean mForceUpdateRequired = false;

	@Override
	public void run() {
		DoubleDownActivity activity = DoubleDownApplication.getActivity();
		if(activity != null){
			// Audio is captured first and kept on the activity; InitGame later passes mSavedAudio
			// to its AudioGrabber.
			activity.mSavedAudio = AudioOnDeviceManager.get(); 
			
			if (activity != null && activity.isGameHidden()){
				// The runnable fetches the activity again and re-checks isGameHidden(), because
				// the state may change before the UI thread runs it.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							DoubleDownActivity activity = DoubleDownApplication.getActivity();
							if(activity.isGameHidden()){
								// The dialog is created once and then reused. LoadGame uses the
								// same instance later to show its loading message.
								if (null == activity.mProgressDialog) {
									activity.mProgressDialog = new DDProgressDialog(activity);
									activity.mProgressDialog.setIndeterminate(true);
								}

								activity.mProgressDialog.setMessage(activity.getString(R.string.checking));
								activity.mProgressDialog.displayUDID();
								// The dialog is shown only when no alert is visible and it is not
								// already showing, so an alert dialog is never covered.
								if ((null == activity.mAlertDialog || !activity.mAlertDialog.isShowing()) 
										&& !activity.mProgressDialog.isShowing()) {
									activity.mProgressDialog.show();
								}
							}
						} catch (Exception e) {
						}
					}
				});
			}

			// create database and generate cache here
			GameInfoDatabase.getInstance().setupDatabase(activity);
			// The cache is initialised here, before CacheAssetManager.getVersion() is compared
			// below.
			CacheAssetManager.initCache(activity);

			// the parameters for the server to use
			MobileConfig config = (new DDMobileConfigGrabber()).grab();
			if (MobileConfig.isValid(config)) {
				Log.d("DDI", "Valid config");

				activity.mCurConfig = config;

				// This call may set mForceUpdateRequired and cancel the queue. Returning at once
				// keeps LoadGame and any downloads from being queued after that cancel.
				checkMinimumAppVersion(activity);
				if (mForceUpdateRequired) {
					finished();
					return;
				}

				// Do we need to download the gameinfo config?
				GameInfoHelper gameInfoHelper = new GameInfoHelper(activity);
				// The test is strictly greater. A server version 5 against a stored 4 queues a
				// download, while an equal server version skips it.
				if(activity.mCurConfig.gameInfoConfig.version > gameInfoHelper.getCurrentVersion()){
					Log.d("DDI", "Need new GameInfo data");
					ActionManager.getInstance().addAction(new DownloadGameInfoConfig(activity.mCurConfig.gameInfoConfig.url));
				}

				// The native layer gets the asset base URL before any manifest action is queued.
				activity.nativeSetNetworkLocation(activity.mCurConfig.serverConfig.assetBaseURL);
				if (activity.mCurConfig.cacheConfig.enabled) {
					// A new manifest is needed when the cache version differs from the config, for
					// example 3 against 4, or when GameData.FORCE_DELTA_MANIFEST is set.
					if (CacheAssetManager.getVersion() != activity.mCurConfig.cacheConfig.Version // clean up and download new asset map
							|| GameData.FORCE_DELTA_MANIFEST) {
						Log.i("DDI", "Cache: need new manifest");

						// download delta before doing anything else
						if(activity.mCurConfig.serverConfig.cacheConfigDeltaUrl != null
							&& !activity.mCurConfig.serverConfig.cacheConfigDeltaUrl.isEmpty()){
							ActionManager.getInstance().addAction(new DownloadAssetDelta(activity.mCurConfig.serverConfig.cacheConfigDeltaUrl));
						}
						else{
							ActionManager.getInstance().addAction(new DownloadAssetManifest(activity.mCurConfig.serverConfig.cacheConfigUrl));
						}
						
					} else {// manifest is current
						Log.i("DDI", "Cache: manifest is current");
						// With a current manifest, the cache is switched on at once on the UI
						// thread. InitGame reads CacheAssetManager.isEnabled() when it builds the
						// URL parameters.
						activity.runOnUiThread(new Runnable() {

							public void run() {
								try {
									Log.d("DDI", "Starting server");
									CacheAssetManager.setIsEnabled(true);
								} catch (Exception e) {
								}
							}
						});

					}
					Log.d("DDI", "Starting Background Check");
				}

				// LoadGame is the last action this branch queues, after any download actions added
				// above.
				ActionManager.getInstance().addAction(new LoadGame());
			} else {
				// On an invalid config the queue is cancelled. checkForGoogle() then decides
				// between the check-internet dialog and the maintenance message.
				ActionManager.getInstance().cancel();
				if (!activity.checkForGoogle()) {
					activity.runOnUiThread(new Runnable() {

						public void run() {
							DoubleDownActivity activity = DoubleDownApplication.getActivity();
							if(activity != null){
								// The dialog cannot be cancelled, so the OK button, which finishes
								// the activity, is the only way out.
								activity.mAlertDialog = new AlertDialog.Builder(activity)
									.setMessage(activity.getString(R.string.dc_check_internet))
									.setTitle(activity.getString(R.string.dc_check_internet_title))
									.setCancelable(false).setNeutralButton(android.R.string.ok, 
											new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int whichButton) {
											DoubleDownActivity activity = DoubleDownApplication.getActivity();
											if(activity != null){
												activity.finish();
											}
										}
									}).show();
							}
						}
					});
				} else {
					activity.runOnUiThread(new Runnable() {

						public void run() {
							DoubleDownActivity activity = DoubleDownApplication.getActivity();
							if(activity != null){
								informUserWeCanNotProceed(activity);
							}
						}
					});
				}
			}
		}

		// Reached on every path except the forced-update return, which calls finished() itself.
		finished();
	}

	/**
	 * Runs on the UI thread because it touches views. It clears the progress field after
	 * dismissing, so the next user builds a fresh dialog.
	 */
	private void informUserWeCanNotProceed(DoubleDownActivity activity) {
		((TextView) activity.findViewById(R.id.maintenanceTitle)).setText(R.string.maintenance_title_string);
		((TextView) activity.findViewById(R.id.maintenanceMessage)).setText(R.string.maintenance_message_string);
		if (null != activity.mProgressDialog && activity.mProgressDialog.isShowing()) {
			activity.mProgressDialog.dismiss();
			activity.mProgressDialog = null;
		}
	}

	/**
	 * An empty threshold string turns that check off. If compareVersion(current, minimum) is
	 * negative, the force path runs and the warning threshold is never checked. Otherwise, a
	 * negative result against the warning threshold only suggests an update.
	 */
	private void checkMinimumAppVersion(DoubleDownActivity activity) {
		String currentVersion = GameData.getVersion(activity);
		ServerConfig cfg = activity.mCurConfig.serverConfig;
		// First we check that we are currently using at least the lowest allowed version, if not we force the user to update
		if (cfg.minAndroidAppVersion.length() > 0
				&& GameData.compareVersion(currentVersion, cfg.minAndroidAppVersion) < 0) {
			mForceUpdateRequired = true;
			displayForceUpdateDialog(activity);
			ActionManager.getInstance().cancel();
		} else if (cfg.warnAndroidAppVersion.length() > 0
				&& GameData.compareVersion(currentVersion, cfg.warnAndroidAppVersion) < 0) {
			displaySuggestUpdateDialog(activity);
		}
	}

	/**
	 * The dialog cannot be cancelled. Its single button starts the update and finishes the
	 * activity, so play cannot continue.
	 */
	private void displayForceUpdateDialog(DoubleDownActivity activity) {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				DoubleDownActivity activity = DoubleDownApplication.getActivity();
				activity.mAlertDialog = new AlertDialog.Builder(activity)
				.setMessage(activity.getString(R.string.force_app_update_message))
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(activity.getString(R.string.force_app_update_title))
				.setCancelable(false)
				.setNeutralButton(R.string.update, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						DoubleDownActivity activity = DoubleDownApplication.getActivity();
						activity.forceUpdate();
						activity.finish();
					}
				})
				.show();
				// Need to do this after the dialog is showed
				((TextView)activity.mAlertDialog.findViewById(android.R.id.message)).setGravity(Gravity.CENTER);
			}
		});
	}

	/**
	 * Update starts the update and finishes the activity. Play now calls this action's finished()
	 * from the button.
	 */
	private void displaySuggestUpdateDialog(DoubleDownActivity activity) {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				DoubleDownActivity activity = DoubleDownApplication.getActivity();
				activity.mAlertDialog = new AlertDialog.Builder(activity)
				.setMessage(activity.getString(R.string.warn_app_update_message))
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(activity.getString(R.string.warn_app_update_title))
				.setCancelable(false)
				.setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						DoubleDownActivity activity = DoubleDownApplication.getActivity();
						Log.d("DDI", "Update launch");
						activity.forceUpdate();
						activity.finish();
					}
				})
				.setNegativeButton(R.string.play_now, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						finished();
					}
				})
				.show();
				// Need to do this after the dialog is showed
				((TextView)activity.mAlertDialog.findViewById(android.R.id.message)).setGravity(Gravity.CENTER);
			}
		});
	}
}
