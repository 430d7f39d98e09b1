/*
 * Loads the saved rating state when constructed, updates it for the current launch, and offers a
 * rate, later or decline dialog whose choice is saved right away. State is read from the casino
 * data's synced module and every change is written through its asynced module as the JSON string
 * of RatingData. The constructor must finish loading before appLaunched runs, since that step
 * reads and saves ratingData.
 */
package com.cydavan.modules.rating;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.cydavan.R;
import com.cydavan.modules.CasinoData;
import com.cydavan.modules.DeviceCapabilities;
import com.cydavan.modules.DoubledownModule;
import com.cydavan.modules.LogWrapper;
import netutil.CommonUtils;
import com.google.gson.JsonObject;

public class RatingManager extends DoubledownModule {
    /* Static Data */

    private final String TAG = RatingManager.class.getSimpleName();

    /* Data Members */

    RatingData ratingData;

    private CasinoData mCasinoData;



    /* Constructor */

    public RatingManager(Context context, CasinoData casinoData)
    {
        super(context);
        try {
            this.mCasinoData = casinoData;
            // With nothing saved the object starts empty; saved JSON with a value of the wrong
            // kind makes the RatingData constructor throw and lands in the catch below.
            JsonObject getData = casinoData.getSyncedModule().getJsonRatingData();
            if (getData == null) {
                ratingData = new RatingData();
            } else {
                ratingData = new RatingData(getData);
            }
        } catch (Exception e) {
            LogWrapper.getInstance().sendAWSKinesisFireHose(e, "RatingManager.RatingManager");
            Log.d(TAG, "Exception ::: " + e.toString());
            // ratingData is non-null here only if the failure came after it was assigned;
            // otherwise an empty object is used so the manager never holds null data.
            if (ratingData == null) {
                ratingData = new RatingData();
            }
        }
        // Runs on every construction, so each RatingManager created counts as one launch.
        this.appLaunched();
    }

    // Get
    public RatingData getRatingData() {
        return this.ratingData;
    }

    public void reset() {
        this.ratingData.reset();
        saveRatingData();
    }

    private void appLaunched() {
        // When the user launches the app, update their data
        final String VERSION = DeviceCapabilities.sInstance.getAppVersion(); // Get the current versionCode

        String curVersion = ratingData.getCurVersion();
        if (CommonUtils.isBlank(curVersion)) curVersion = ratingData.setCurrentVersion(VERSION);    // Initial Value

        // Same version: stamp first use once and count the launch. Different version, e.g. stored
        // "1.0" while running "1.1": everything resets, curVersion included, so the data is saved
        // with count 0 and "1.1" is adopted only on the following launch.
        if (CommonUtils.equalsSafe(curVersion, VERSION)) {
            // The version is current
            if (ratingData.getFirstUseData() == 0) ratingData.setFirstUseData(System.currentTimeMillis());
            ratingData.incrementUseCount();
        } else {
            // Reset (Remove all data which will reset when using the app)
            ratingData.reset();
        }

        // Saved on every launch, whichever branch ran.
        saveRatingData();
    }

    public void showRatingAlert() {
        // The dialog is built and shown on the main thread through its Looper, so callers may
        // invoke this from any thread.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> {
            // Not cancelable, so it closes only through one of the three buttons, each of which
            // records and saves a choice.
            AlertDialog dialog = new AlertDialog.Builder(getCurrentActivity())
                    .setTitle(R.string.ratingsTitle)
                    .setMessage(R.string.ratingsMessage)
                    .setNeutralButton(R.string.ratingsLater, (dialog12, which) -> postponeRating())
                    .setNegativeButton(R.string.ratingsNoThanks, (dialog1, which) -> declineRating())
                    .setPositiveButton(R.string.ratingsRate, (dialog13, which) -> rateApp())
                    .setCancelable(false)
                    .create();
            dialog.show();
        });
    }

    /* Private Methods */
    private void rateApp() {
        // Set Rated Current Version to true
        ratingData.setRatedCurrentVersion(true);
        // The flag is saved before the store is opened, so it is persisted even if starting the
        // activity throws.
        saveRatingData();

        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(ratingData.getUrl()));
        this.getCurrentActivity().startActivity(i);
    }

    private void declineRating() {
        ratingData.setDeclinedToRate(true);
        saveRatingData();
    }

    private void postponeRating() {
        ratingData.setReminderRequestDate(System.currentTimeMillis());
        saveRatingData();
    }

    public void saveRatingData() {
        // Save the data
        try {
            // Failures are reported through LogWrapper and swallowed, so callers never see a save
            // error.
            mCasinoData.getAsyncedModule().setRatingData(ratingData.toString());
        } catch (Exception e) {
            LogWrapper.getInstance().sendAWSKinesisFireHose(e, "RatingManager.saveRatingData()");
        }

    }
}
