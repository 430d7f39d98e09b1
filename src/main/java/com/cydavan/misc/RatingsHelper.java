/*
 * Schedules and shows an app-rating prompt using a single "checkDate" timestamp in the "AppPrefs"
 * preferences. GetShowRatings is true once the current time passes that timestamp, so the unset
 * default of 0 means the prompt shows at once. The dialog's buttons move the timestamp: "yes"
 * opens the current platform's store page and, if that launch succeeds, pushes it ten years ahead.
 * "never" pushes it ten years ahead, "later" moves it three days ahead, and ResetShowingRatings
 * sets it back to 0. Each dialog step is reported to TrackingManager as a RegularEvent.
 */
package com.cydavan.misc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import com.cydavan.DoubleDownApplication;
import com.cydavan.GameData;
import com.cydavan.R;
import com.cydavan.tracking.TrackingManager;
import com.cydavan.tracking.data.RegularEvent;

import java.util.Calendar;

public class RatingsHelper {
	/**
	 * Reads preferences through the activity held by DoubleDownApplication, so that activity must
	 * be set. Example: after SetNextCheckTime this returns false until three days have passed.
	 */
	public static boolean GetShowRatings(){
		boolean result = false;
		long time;
		SharedPreferences settings = DoubleDownApplication.getActivity().getSharedPreferences("AppPrefs",0);
		time = 	settings.getLong("checkDate", 0);
		Calendar checktime = Calendar.getInstance();
		Calendar now = Calendar.getInstance();
		checktime.setTimeInMillis(time);

		if (now.after(checktime)){
			result = true;
		}
		return result;
	}

	public static void SetStopShowingRatings(){
		SharedPreferences settings = DoubleDownApplication.getActivity().getSharedPreferences("AppPrefs",0);
		Calendar cal = Calendar.getInstance();
		// Ten years ahead keeps GetShowRatings false in practice; apply writes in the background.
		cal.add(Calendar.YEAR, 10);
		settings.edit().putLong("checkDate", cal.getTimeInMillis()).apply();
	}
	
	public static void ResetShowingRatings(){
		SharedPreferences settings = DoubleDownApplication.getActivity().getSharedPreferences("AppPrefs",0);
		// Uses commit, which writes synchronously, unlike the setters that use apply.
		settings.edit().putLong("checkDate", 0).commit();
	}
	
	public static void SetNextCheckTime(){
		SharedPreferences settings = DoubleDownApplication.getActivity().getSharedPreferences("AppPrefs",0);
		Calendar cal = Calendar.getInstance();
        // Example: calling at noon on the 1st stores noon on the 4th.
        cal.add(Calendar.DAY_OF_YEAR, 3);
		settings.edit().putLong("checkDate", cal.getTimeInMillis()).apply();
	}
	
	/**
	 * Sends the request event on every call, then builds, shows and returns the dialog; cancelling
	 * it leaves checkDate unchanged.
	 */
	public static AlertDialog ShowRatingsDialog(Activity activity){
        RegularEvent event = new RegularEvent("rateAppRequested", "");
        TrackingManager.trackEvent(event);

        return new AlertDialog.Builder(activity)
                .setMessage(activity.getString(R.string.rate_our_app))
                .setTitle(activity.getString(R.string.rating_title))
                .setCancelable(true)
                .setPositiveButton(R.string.yes,
                                   new DialogInterface.OnClickListener() {
                                       public void onClick(DialogInterface dialog, int whichButton) {
                                           // This Play Store link is kept when the platform
                                           // matches none of the cases below.
                                           String url = "https://play.google.com/store/apps/details?id=com.cydavan";
                                           switch(GameData.getCurrentPlatform()){
                                               case Amazon:
                                                   url = "http://www.amazon.com/review/create-review?ie=UTF8&asin=B0081JPTXK&channel=reviews-product";
                                                   break;
                                               case Google:
                                                   url = "https://play.google.com/store/apps/details?id=com.cydavan";
                                                   break;
                                               case Samsung:
                                                   url = "samsungapps://ProductDetail/com.cydavan";
                                                   break;
                                           }
                                           Log.d("DDI", "ratingsReminder launch window");
                                           Intent popupWindow = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                           try {
                                               DoubleDownApplication.getActivity().startActivity(popupWindow);
                                               // Runs only if startActivity did not throw, so a
                                               // failed launch leaves checkDate unchanged and the
                                               // prompt can come back; the accepted event is
                                               // tracked either way.
                                               RatingsHelper.SetStopShowingRatings();
                                           } catch (Exception e) {
                                               Log.d("DDI", "Ratings failed", e);
                                           }

                                           RegularEvent event = new RegularEvent("rateAppAccepted", "");
                                           TrackingManager.trackEvent(event);
                                       }
                                   })
                .setNegativeButton(R.string.never,
                                   new DialogInterface.OnClickListener() {
                                       public void onClick(DialogInterface dialog, int whichButton) {
                                           // Declining pushes the next check ten years out, the
                                           // same as a successful rating.
                                           RatingsHelper.SetStopShowingRatings();
                                           RegularEvent event = new RegularEvent("rateAppDeclined", "");
                                           TrackingManager.trackEvent(event);
                                       }

                                   })
                .setNeutralButton(R.string.later,
                                  new DialogInterface.OnClickListener() {
                                      public void onClick(DialogInterface dialog, int whichButton) {
                                          // "Later" only delays the prompt by three days.
                                          RatingsHelper.SetNextCheckTime();
                                          RegularEvent event = new RegularEvent("rateAppRemindMeLater", "");
                                          TrackingManager.trackEvent(event);
                                      }

                                  }).show();
	}
}
