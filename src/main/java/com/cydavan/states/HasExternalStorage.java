/*
 * Checks for an SD card and may warn the user when it is missing. A counter in shared preferences
 * decides whether the warning dialog is shown. While the dialog is up, finished() waits for OK or
 * cancel; when it is skipped, finished() is called at once.
 */
package com.cydavan.states;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.cydavan.DoubleDownActivity;
import com.cydavan.DoubleDownApplication;
import com.cydavan.misc.DoubleDownUtils;

public class HasExternalStorage extends State {
	private String StorageKey = "SDCheckCount";

	@Override
	public void run() {
		
		if(DoubleDownUtils.isSDCardAvailable()) {
			finished();
		}
		else {
			DoubleDownActivity activity = DoubleDownApplication.getActivity();
			if (activity != null) {
				SharedPreferences prefs = activity.getSharedPreferences(StorageKey, 0);
				int sdCheckCount = prefs.getInt("SDCard_Checks", 0);
				// A stored count of 0, 10, 20 and so on shows the dialog, and any other count
				// skips it.
				if(sdCheckCount % 10 == 0) {
					activity.runOnUiThread(new Runnable() {
						public void run() {
							final DoubleDownActivity ddActivity = DoubleDownApplication.getActivity();

							ddActivity._dialog = new AlertDialog.Builder(ddActivity)
							.setMessage("Please Check SDCard")
							.setTitle("Something is wrong with the SDCard.  Audio will not work without a functioning SDCard.")
							.setCancelable(true)
							.setOnCancelListener(new DialogInterface.OnCancelListener() {
								public void onCancel(DialogInterface dialog) {
									finished();
								}
							})
							.setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									// With the dialog shown, the state completes only when the
									// user taps OK or cancels the dialog.
									finished();
								}  
							})
							.show();
							
						}
					});
				} else {
					// Setting -1 makes the increment below store 0.
					sdCheckCount = -1;
					finished();
				}
				
				// store the check count for later runs.
		        SharedPreferences.Editor editor = prefs.edit();
		        editor.putInt("SDCard_Checks", ++sdCheckCount);
		        editor.commit();
			}
			
		}
	}
}
