/*
 * Debug panel for inspecting and editing the rating data held by the rating manager. Unlike the
 * base panels, it inflates its own layout and attaches it to the window's decor view as soon as it
 * is constructed. Each data row gets a label and two adjuster buttons that change the RatingData
 * object and refresh the shown values; the top buttons reset, save and close, or just close.
 */
package com.cydavan.modules.test;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydavan.R;
import com.cydavan.modules.doubledownbridge.DoubledownBridge;
import com.cydavan.modules.rating.RatingData;

public class TestViewForRatingInfo {

    Activity activity;
    LinearLayout linearLayout = null;

    RatingData data;

    /**
     * Millisecond lengths of a day and an hour, used to shift timestamps and to format elapsed
     * time.
     */
    private long DAY = 60 * 60 * 24 * 1000;
    private long HOUR = 60 * 60 * 1000;

    public TestViewForRatingInfo(Activity _activity) {

        this.activity = _activity;
        // Edits below go to the object this call returns; only the save button calls
        // saveRatingData.
        this.data = DoubledownBridge.getInstance().getRatingManager().getRatingData();

        show();

    }

    private void show() {

        activity.runOnUiThread(() -> {

            ViewGroup parent = (ViewGroup) activity.getWindow().getDecorView();

            linearLayout = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.test_view_for_rating_info, null);
            linearLayout.setBackgroundColor(Color.BLUE);

            // Layout structure relied on: child 0 holds the reset, save-and-close and close
            // buttons in that order; child 1 holds five data rows, each with a label at 0, a value
            // at 1 and two buttons at 2 and 3.
            LinearLayout buttonLayout = (LinearLayout) linearLayout.getChildAt(0);

            Button button = (Button) buttonLayout.getChildAt(0);
            button.setOnClickListener((v)->{
                data.reset();
            });

            button = (Button) buttonLayout.getChildAt(1);
            button.setOnClickListener((v)->{
                DoubledownBridge.getInstance().getRatingManager().saveRatingData();
                hide();
            });


            button = (Button) buttonLayout.getChildAt(2);
            button.setOnClickListener((v)->{
                hide();
            });

            parent.addView(linearLayout);

            LinearLayout dataLayout = (LinearLayout) linearLayout.getChildAt(1);

            setContent((LinearLayout) dataLayout.getChildAt(0), "declinedToRate");
            setContent((LinearLayout) dataLayout.getChildAt(1), "ratedCurrentVersion");
            setContent((LinearLayout) dataLayout.getChildAt(2), "firstUseData");
            setContent((LinearLayout) dataLayout.getChildAt(3), "useCount");
            setContent((LinearLayout) dataLayout.getChildAt(4), "reminderRequestDate");

            update();

        });

    }

    /**
     * Re-reads every field from data into the value views; timestamps go through format, the rest
     * through String.valueOf.
     */
    private void update() {

        activity.runOnUiThread(() -> {
            LinearLayout dataLayout = (LinearLayout) linearLayout.getChildAt(1);

            ((TextView) ((LinearLayout) dataLayout.getChildAt(0)).getChildAt(1)).setText(String.valueOf(data.getDeclinedTorate()));
            ((TextView) ((LinearLayout) dataLayout.getChildAt(1)).getChildAt(1)).setText(String.valueOf(data.getRatedCurrentVersion()));
            ((TextView) ((LinearLayout) dataLayout.getChildAt(2)).getChildAt(1)).setText(String.valueOf(format(data.getFirstUseData())));
            ((TextView) ((LinearLayout) dataLayout.getChildAt(3)).getChildAt(1)).setText(String.valueOf(data.getUseCount()));

            ((TextView) ((LinearLayout) dataLayout.getChildAt(4)).getChildAt(1)).setText(String.valueOf(format(data.getReminderRequestDate())));
        });

    }

    private void hide() {

        activity.runOnUiThread(() -> {
            if (linearLayout != null) {

                linearLayout.setVisibility(View.INVISIBLE);

                ViewGroup parent = (ViewGroup) activity.getWindow().getDecorView();
                parent.removeView(linearLayout);

                // Cleared so a second hide finds nothing to remove.
                linearLayout = null;

            }
        });
    }

    /**
     * The key string both labels the row and selects the field each switch changes, so it must
     * match one of the five cases; an unknown key leaves data unchanged but still refreshes.
     */
    private void setContent(LinearLayout _view, final String _text) {

        ((TextView) _view.getChildAt(0)).setText(_text);

        ((Button) _view.getChildAt(2)).setOnClickListener((v) -> {

            switch (_text) {

                case "declinedToRate":
                    data.setDeclinedToRate(!data.getDeclinedTorate());
                    break;
                case "ratedCurrentVersion":
                    data.setRatedCurrentVersion(!data.getRatedCurrentVersion());
                    break;

                // Moving the first-use time a day earlier adds a day to the elapsed time format
                // shows; zero or less means disabled and is left as is.
                case "firstUseData":
                    if (data.getFirstUseData() > 0) {
                        data.setFirstUseData(data.getFirstUseData() - DAY);
                    }

                    break;

                // The button at index 2 raises the count, the one at index 3 lowers it, with no
                // lower bound.
                case "useCount":
                    data.setUseCount(data.getUseCount() + 1);
                    break;

                case "reminderRequestDate":
                    if (data.getReminderRequestDate() > 0) {
                        data.setReminderRequestDate(data.getReminderRequestDate() - DAY);
                    }

                    break;

            }

            update();

        });

        ((Button) _view.getChildAt(3)).setOnClickListener((v) -> {

            // The second button toggles the flags like the first and moves timestamps the other
            // way, one day later.
            switch (_text) {

                case "declinedToRate":
                    data.setDeclinedToRate(!data.getDeclinedTorate());
                    break;
                case "ratedCurrentVersion":
                    data.setRatedCurrentVersion(!data.getRatedCurrentVersion());
                    break;

                case "firstUseData":
                    if (data.getFirstUseData() > 0) {
                        data.setFirstUseData(data.getFirstUseData() + DAY);
                    }

                    break;

                case "useCount":
                    data.setUseCount(data.getUseCount() - 1);
                    break;

                case "reminderRequestDate":
                    if (data.getReminderRequestDate() > 0) {
                        data.setReminderRequestDate(data.getReminderRequestDate() + DAY);
                    }

                    break;

            }

            update();

        });

    }

    /**
     * Turns a timestamp into time elapsed until now. Example: 30 hours ago gives d = 108,000,000
     * ms, 108,000,000 / 86,400,000 = 1 day with remainder 21,600,000 / 3,600,000 = 6 hours, so "1
     * days , 6 hour".
     */
    private String format(long _time) {

        if (_time <= 0) {
            return "disabled";
        }

        long d = System.currentTimeMillis() - _time;

        return String.valueOf(d / (DAY))
                + " days , "
                + ((d % DAY) / HOUR)
                + " hour";

    }

}
