package com.cydavan.actions;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.cydavan.DoubleDownActivity;
import com.cydavan.DoubleDownApplication;
import com.cydavan.R;
import com.cydavan.misc.DoubleDownUtils;

/**
 * Finishes at once when external storage is writable; otherwise it may warn the user before
 * finishing.
 */
public class HasExternalStorage extends Action{

	@Override
	public void run() {
		if(DoubleDownUtils.isExternalStorageWritable()){
			finished();
		}
		else{
			final DoubleDownActivity activity = DoubleDownApplication.getActivity();
			if(activity != null){
				// because of the realities of the (in)consistencies of android devices, we don't want to always show this
				// popup as we may never be able to recover, so only show it 1 out of 10 times
				// instead of always showing it once.
				String StorageKey="SDCheckCount";
				// Mode 0 is MODE_PRIVATE; the count lives under "SDCard_Checks" in the
				// "SDCheckCount" file.
				SharedPreferences pref = activity.getSharedPreferences(StorageKey, 0);
				int checks = pref.getInt("SDCard_Checks", 0);
				
				if (checks % 10 == 0) {
					activity.runOnUiThread(new Runnable() {
				
						@Override
						public void run() {
							DoubleDownActivity ddActivity = DoubleDownApplication.getActivity();
							ddActivity.mAlertDialog = new AlertDialog.Builder(ddActivity)
									.setMessage(ddActivity.getString(R.string.ext_store_sd_card))
									.setTitle(ddActivity.getString(R.string.ext_store_sd_card_title))
									.setCancelable(true)
									.setOnCancelListener(
											new DialogInterface.OnCancelListener() {

												public void onCancel(
														DialogInterface dialog) {
													finished();
												}
											})
									.setNeutralButton(
											android.R.string.ok,
											new DialogInterface.OnClickListener() {
						
												public void onClick(
														DialogInterface dialog,
														int whichButton) {
													// When the dialog is shown, finished() waits for OK or cancel.
													finished();
												}
											}).show();
						
						}
					});
				} else {
					// no alert, continue on checks -1 so when we increment
					// the counter we start back at 0
					checks = -1;
					finished();
				}
				
				// The count is written whether or not the dialog was shown; commit() writes
				// synchronously.
				SharedPreferences.Editor editor = pref.edit();
				editor.putInt("SDCard_Checks", checks + 1);
				editor.commit();
			}
		}
	}

}
