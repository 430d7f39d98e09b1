/*
 * Tracks launches and shows the rating dialog using RatingData_New records kept in the casino data
 * modules. Every operation loads a fresh record from the synced module, changes it and saves it to
 * the asynced module, so the handler keeps no state of its own. appLaunched keeps counts per app
 * version. userDidSignificantEvent posts the dialog to the main thread, and each button saves one
 * change: a rated flag, a declined flag or a reminder time.
 */
package com.cydavan.modules.rating;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.cydavan.MainApplication;
import com.cydavan.R;
import com.cydavan.modules.DeviceCapabilities;
import com.cydavan.modules.LogWrapper;
import com.cydavan.modules.doubledownbridge.DoubledownBridge;
import com.cydavan.modules.utils.StringUtils;
import com.google.gson.JsonObject;

public class RatingHandler_New implements RatingHandler
{


    /**
     * jsonRatingData is pulled from synced data.
     */
    public RatingData_New getRatingData()
    {
        RatingData_New ratingData = null;

        // A failure while loading or parsing, such as missing CasinoData, null JSON or a wrongly
        // typed key, is logged and replaced by a blank record instead of reaching the caller.
        try {
            JsonObject jObj =   DoubledownBridge.getInstance().getCasinoData().getSyncedModule().getJsonRatingData();
            ratingData = new RatingData_New(jObj);

        } catch (Exception e) {
            ratingData = new RatingData_New();
            LogWrapper.getInstance().sendAWSKinesisFireHose(e);
        }

        return ratingData;
    }


    /**
     * Resets rating data and saves it.
     */
    public void reset(){

        RatingData_New ratingData = this.getRatingData();
        // Clearing also nulls the saved version, so the next launch adopts the running version.
        ratingData.reset();

        this.saveRatingData(ratingData);
    }


    /**
     * User did significant event and we want to show the rating alert.
     */
    public void userDidSignificantEvent()
    {
        // Shows the dialog without consulting ratingConditionsHaveBeenMet or the stored flags.
        this.showRatingAlert();
    }


    public JsonObject getJsonRatingData()
    {
        return this.getRatingData().toJson();
    }


    @Override
    public boolean ratingConditionsHaveBeenMet() {

        // Always false; the alert path here does not call it.
        return false;
    }


    /**
     * Checks the current app version. If different resets ratingsData.
     * If same version then just increments useCount.
     */
    @Override
    public void appLaunched() {

        // Example: with no stored version and running version "2.1", the version is adopted, the
        // first-use time is stamped and useCount goes from 0 to 1. A stored "2.0" against "2.1"
        // resets the record and nulls the version, so the next launch adopts "2.1" and counts from
        // 1.
        RatingData_New ratingData = this.getRatingData();

        String curVersion = DeviceCapabilities.getInstance().getAppVersion();
        String ratingVersion = ratingData.getCurVersion();

        if (StringUtils.isBlank(ratingVersion)) {
            ratingVersion = ratingData.setCurrentVersion(curVersion);
        }

        if (StringUtils.equals(ratingVersion, curVersion)) {

            if (ratingData.getFirstUseData() == 0) {
                ratingData.setFirstUseData(System.currentTimeMillis());
            }

            ratingData.incrementUseCount();

        } else {

            ratingData.reset(); // version changed get rid of old data
        }

        this.saveRatingData(ratingData);
    }


    private void showRatingAlert()
    {
        // The post runs the dialog on the main thread; setCancelable(false) leaves the three
        // buttons as the only way out.
        final Handler handler = new Handler(Looper.getMainLooper());

        handler.post(new Runnable() {

            public void run() {

                new AlertDialog.Builder(MainApplication.getActivity())
                    .setTitle(R.string.ratingsTitle)
                    .setMessage(R.string.ratingsMessage)
                    .setNeutralButton(R.string.ratingsLater, new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {

                            postponeRating();
                        }
                    })
                    .setNegativeButton(R.string.ratingsNoThanks, new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {

                            declineRating();
                        }
                    })
                    .setPositiveButton(R.string.ratingsRate, new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {

                            rateApp();
                       }
                    })
                    .setCancelable(false)
                    .create()
                    .show();
                }
            }
        );
    }

    private void rateApp()
    {
        RatingData_New ratingData = this.getRatingData();

        // The URL is read and the rated flag saved before the store activity starts, so the flag
        // stays recorded even if the launch fails.
        String storeUrl = ratingData.getUrl();
        ratingData.setRatedCurrentVersion(true);
        this.saveRatingData(ratingData);

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(storeUrl));
        MainApplication.getActivity().startActivity(intent);
    }


    private void declineRating() {

        RatingData_New ratingData = this.getRatingData();
        ratingData.setDeclinedToRate(true);
        this.saveRatingData(ratingData);

    }


    private void postponeRating() {

        RatingData_New ratingData = this.getRatingData();
        // Only the reminder time changes; counts and flags keep their stored values.
        ratingData.setReminderRequestDate(System.currentTimeMillis());
        this.saveRatingData(ratingData);
    }


    /**
     * Put ratingData json into the asynced casinoData module under ratingData
     */
    public void saveRatingData(RatingData_New ratingData){
        // Errors from serializing or from missing CasinoData are logged and swallowed, so callers
        // cannot tell whether the save happened.
        String strRatingData = "";

        try {
            strRatingData = ratingData.toString();
            DoubledownBridge.getInstance().getCasinoData().getAsyncedModule().setRatingData(strRatingData);

        } catch (Exception e) {
            LogWrapper.getInstance().sendAWSKinesisFireHose(e);
        }
    }

}
