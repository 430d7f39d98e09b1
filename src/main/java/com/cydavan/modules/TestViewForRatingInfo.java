/*
 * Shows a debug panel over the given activity that lets someone view and adjust the stored rating
 * data. The constructor takes the RatingData object from the DoubledownBridge rating manager and
 * calls show(). show() runs on the UI thread: it inflates the panel, attaches it to the window's
 * decor view, wires the reset, save and close buttons, and calls setContent() once for each of
 * five rows. Each row's buttons change one field of the shared data object and then call update(),
 * which rewrites all five value texts. hide() detaches the panel and clears linearLayout.
 */
package com.cydavan.modules;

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

    /**
     * Day length in milliseconds (86,400,000); HOUR is 3,600,000. The row buttons step the
     * timestamps by this amount, and format() divides by both values.
     */
    private long DAY = 1 * 24 * 60 * 60 * 1000;
    private long HOUR = 1 * 60 * 60 * 1000;

    /**
     * Shared by every button handler. The fields change in memory, and only the save button passes
     * them back to the rating manager.
     */
    RatingData data;
    /**
     * Holds the inflated panel while it is shown; hide() sets it back to null.
     */
    LinearLayout linearLayout = null;
    Activity activity;

    public TestViewForRatingInfo(Activity activity) {
        this.activity = activity;
        data = DoubledownBridge.getInstance().getRatingManager().getRatingData();
        show();
    }

    private void show() {

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // The panel is added straight to the decor view, so it is drawn over the
                // activity's content. Inflating with a null root drops the layout params of the
                // layout's root element.
                ViewGroup mainLayout = (ViewGroup)activity.getWindow().getDecorView();
                LayoutInflater inflater = LayoutInflater.from(activity);
                linearLayout = (LinearLayout) inflater.inflate(R.layout.test_view_for_rating_info, null);

                linearLayout.setBackgroundColor(Color.BLUE);

                // The code depends on the layout's child order: child 0 is the title row with the
                // reset, save and close buttons at indexes 0 to 2, and child 1 holds the five data
                // rows. If the XML is reordered, these casts throw ClassCastException.
                LinearLayout panelTitle = (LinearLayout) linearLayout.getChildAt(0);
                Button resetBtn = (Button) panelTitle.getChildAt(0);
                Button saveBtn = (Button) panelTitle.getChildAt(1);
                Button closeBtn = (Button) panelTitle.getChildAt(2);

                resetBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        data.reset();
                    }
                });

                saveBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The edited data is saved first, and then the panel is removed.
                        DoubledownBridge.getInstance().getRatingManager().saveRatingData(data);
                        hide();
                    }
                });

                closeBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hide();
                    }
                });

                // The panel is attached before the rows are filled in; update() then reads
                // linearLayout to find the value views.
                mainLayout.addView(linearLayout);

                LinearLayout panelContent = (LinearLayout) linearLayout.getChildAt(1);

                setContent((LinearLayout)panelContent.getChildAt(0), "declinedToRate");
                setContent((LinearLayout)panelContent.getChildAt(1), "ratedCurrentVersion");
                setContent((LinearLayout)panelContent.getChildAt(2), "firstUseData");
                setContent((LinearLayout)panelContent.getChildAt(3), "useCount");
                setContent((LinearLayout)panelContent.getChildAt(4), "reminderRequestDate");

                update();
            }
        });

    }

    /**
     * Rewrites the value text (child 1) of every row from the current data. The timestamp rows go
     * through format().
     */
    private void update() {

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                LinearLayout panelContent = (LinearLayout) linearLayout.getChildAt(1);
                LinearLayout panel1 = (LinearLayout) panelContent.getChildAt(0);
                LinearLayout panel2 = (LinearLayout) panelContent.getChildAt(1);
                LinearLayout panel3 = (LinearLayout) panelContent.getChildAt(2);
                LinearLayout panel4 = (LinearLayout) panelContent.getChildAt(3);
                LinearLayout panel5 = (LinearLayout) panelContent.getChildAt(4);

                TextView txtValue1 = (TextView) panel1.getChildAt(1);
                TextView txtValue2 = (TextView) panel2.getChildAt(1);
                TextView txtValue3 = (TextView) panel3.getChildAt(1);
                TextView txtValue4 = (TextView) panel4.getChildAt(1);
                TextView txtValue5 = (TextView) panel5.getChildAt(1);

                txtValue1.setText(String.valueOf(data.getDeclinedTorate()));
                txtValue2.setText(String.valueOf(data.getRatedCurrentVersion()));
                txtValue3.setText(format(data.getFirstUseData()));
                txtValue4.setText(String.valueOf(data.getUseCount()));
                txtValue5.setText(String.valueOf(format(data.getReminderRequestDate())));
            }
        });

    }

    /**
     * The null check means a second call does nothing once the panel has been removed.
     */
    private void hide() {

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(linearLayout != null ) {
                    linearLayout.setVisibility(View.INVISIBLE);
                    ViewGroup mainLayout = (ViewGroup)activity.getWindow().getDecorView();
                    mainLayout.removeView(linearLayout);
                    linearLayout = null;
                }
            }
        });


    }

    /**
     * Sets a row's title (child 0) to the key string. Its buttons at child indexes 2 and 3 use
     * that same key to choose which field to change, so the keys passed from show() must match the
     * case labels.
     */
    private void setContent(LinearLayout panelContent, final String strTitle) {

        TextView text = (TextView) panelContent.getChildAt(0);
        text.setText(strTitle);

        Button minusBtn = (Button)panelContent.getChildAt(2);
        minusBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // For the two boolean fields, both buttons toggle the value.
                switch (strTitle) {
                    case "declinedToRate":
                        data.setDeclinedToRate(!data.getDeclinedTorate()); break;
                    case "ratedCurrentVersion":
                        data.setRatedCurrentVersion(!data.getRatedCurrentVersion()); break;
                    case "firstUseData":
                        // A timestamp is moved one DAY earlier only while it is positive. A value
                        // of 0 or below, which format() shows as "disabled", is left unchanged.
                        // The break sits outside the if, so the case never falls through.
                        if( data.getFirstUseData() > 0 )
                            data.setFirstUseData(data.getFirstUseData() - DAY); break;
                    case "useCount":
                        data.setUseCount(data.getUseCount() + 1); break;
                    case "reminderRequestDate":
                        if(data.getReminderRequestDate() >0)
                            data.setReminderRequestDate(data.getReminderRequestDate() - DAY); break;
                    default:
                        break;
                }
                update();
            }
        });

        // Mirrors the handler above. For the timestamps it adds DAY instead, and it moves useCount
        // by one in the opposite direction.
        Button plusBtn = (Button)panelContent.getChildAt(3);
        plusBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                switch (strTitle) {
                    case "declinedToRate":
                        data.setDeclinedToRate(!data.getDeclinedTorate()); break;
                    case "ratedCurrentVersion":
                        data.setRatedCurrentVersion(!data.getRatedCurrentVersion()); break;
                    case "firstUseData":
                        if( data.getFirstUseData() > 0 )
                            data.setFirstUseData(data.getFirstUseData() + DAY); break;
                    case "useCount":
                        data.setUseCount(data.getUseCount() - 1); break;
                    case "reminderRequestDate":
                        if(data.getReminderRequestDate() >0)
                            data.setReminderRequestDate(data.getReminderRequestDate() + DAY); break;
                    default:
                        break;
                }
                update();
            }
        });
    }

    /**
     * Turns a millisecond timestamp into the time that has passed since then. Any value of 0 or
     * below returns "disabled".
     */
    private String format(long value) {
        if(value <= 0) {
            return "disabled";
        } else {

            long uiDate = System.currentTimeMillis();

            // Example: if value is 2 days, 3 hours and 10 minutes before now, day is 2 and the
            // remainder divided by HOUR gives 3, so the result is "2 days , 3 hour". A future
            // timestamp gives negative numbers.
            long day = (uiDate - value) / (DAY);
            long hour = (uiDate - value) % (DAY) / (HOUR);

            return String.valueOf(day) + " days , " + String.valueOf(hour) + " hour";

        }
    }
}
