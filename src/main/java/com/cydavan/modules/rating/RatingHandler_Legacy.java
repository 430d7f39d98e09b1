/*
 * Decides when to ask the user for a rating and records the answer, using RatingData_Legacy for
 * both the stored JSON and the thresholds. A launch or significant event increments a stored
 * counter. A significant event then posts a check to the main thread and shows a three-button
 * dialog only if every condition holds. Each button writes one key: a rated flag, a declined flag
 * or a reminder time, which later checks read to stop or delay the prompt.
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
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class RatingHandler_Legacy implements RatingHandler
{
    RatingData_Legacy ratingData = new RatingData_Legacy();

    @Override
    public boolean ratingConditionsHaveBeenMet()
    {
        // Checks run in order and return false at the first failure: declined, already rated, too
        // few days since first use, too few uses, too few significant events, then the reminder
        // delay. The local ratingData hides the field, so thresholds are read through
        // this.ratingData.
        JsonObject  ratingData  = this.ratingData.getRatingData();
        long        dateNow     = System.currentTimeMillis();

        JsonElement declinedToRate = ratingData.get(RatingData_Legacy.DECLINED_TO_RATE);
        if ((declinedToRate != null ) && declinedToRate.getAsBoolean()) {

            return false;
        }

        JsonElement ratedCurrentVersion = ratingData.get(RatingData_Legacy.RATED_CURRENT_VERSION);
        if ((ratedCurrentVersion != null ) && ratedCurrentVersion.getAsBoolean()) {

            return false;
        }

        JsonElement dateOfFirstUse = ratingData.get(RatingData_Legacy.FIRST_USE_DATA);
        if (dateOfFirstUse != null) {
            long timeSinceFirstUse = dateNow - dateOfFirstUse.getAsLong();
            // With daysUntilPrompt at -1 this is -86,400,000 ms, so the check passes.
            long timeBeforeReminding = this.ratingData.getDaysUntilPrompt() * 24 * 60 * 60 * 1000;
            if (timeSinceFirstUse < timeBeforeReminding) {

                return false;
            }
        }

        JsonElement useCount = ratingData.get(RatingData_Legacy.USE_COUNT);
        if ((useCount != null) && (useCount.getAsInt() < this.ratingData.getUsesUntilPrompt())) {

            return false;
        }

        JsonElement sigEventCount = ratingData.get(RatingData_Legacy.SIGNIFICANT_EVENT_COUNT);
        if ((sigEventCount != null) && (sigEventCount.getAsInt() < this.ratingData.getSignificantEventCount())) {

            return false;
        }

        JsonElement reminderRequestDate = ratingData.get(RatingData_Legacy.REMINDER_REQUEST_DATE);
        // A stored reminder date decides the result. Example: a reminder set 2 days ago gives
        // 172,800,000 ms, which is below 259,200,000 ms, so the result is false.
        if (reminderRequestDate != null) {
            long timeSinceReminder = dateNow - reminderRequestDate.getAsLong();
            long timeUntilReminding = this.ratingData.getTimeBeforeReminding() * 24 * 60 * 60 * 1000;
            return  timeSinceReminder >= timeUntilReminding;
        }

        return true;
    }


    public void reset() {

        this.ratingData.resetRatingData();
    }


    @Override
    public void appLaunched() {
        this.ratingData.incrementCount(RatingData_Legacy.USE_COUNT);
    }


    public JsonObject getJsonRatingData()
    {
        return null;
    }


    public void userDidSignificantEvent() {

        // The count is saved before the alert, so the check inside the alert sees the new value.
        this.ratingData.incrementCount(RatingData_Legacy.SIGNIFICANT_EVENT_COUNT);
        this.showAlert();
    }


    private void showAlert() {

        // The alert is posted to the main looper, so callers may use any thread; the conditions
        // are evaluated when the post runs, not when it is queued.
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {

        public void run() {

        if (ratingConditionsHaveBeenMet()) {

                // setCancelable(false) leaves the three buttons as the only way to close the
                // dialog.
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
        });
    }


    private void rateApp() {

        // The flag is saved before the store opens, so it stays set even if starting the activity
        // fails.
        ratingData.setRatingData(RatingData_Legacy.RATED_CURRENT_VERSION, true);

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(this.ratingData.getUrl()));
        MainApplication.getActivity().startActivity(intent);
    }


    private void declineRating() {

        // Once saved, the first check in ratingConditionsHaveBeenMet returns false until reset
        // clears it.
        this.ratingData.setRatingData(RatingData_Legacy.DECLINED_TO_RATE, true);
    }


    private void postponeRating() {

        // Starts the timeBeforeReminding window checked at the end of ratingConditionsHaveBeenMet.
        this.ratingData.setRatingData(RatingData_Legacy.REMINDER_REQUEST_DATE, System.currentTimeMillis());
    }
}
