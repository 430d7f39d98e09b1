/*
 * Shows the rating manager's shared RatingData (use count, first-use date, reminder date and two
 * flags) and lets a tester edit it in place. The constructor fetches the data and init fetches it
 * again. The listeners wired in init and setupValueChangers change fields through
 * handleValueChange, which redraws the five text views through update whenever data is present.
 * Save asks the rating manager to persist and then hides the panel, while reset calls data.reset
 * and redraws. Any exception during init is caught and logged, which can leave the panel partly
 * wired.
 */
package com.cydavan.modules.testview;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydavan.R;
import com.cydavan.modules.doubledownbridge.DoubledownBridge;
import com.cydavan.modules.rating.RatingData;

class RatingTestPanel extends LinearLayout {

    /**
     * DAY and HOUR are in milliseconds; 1000*60*60*24 = 86,400,000 fits in an int before it is
     * widened to long.
     */
    private final long DAY = 1000 * 60 * 60 * 24;
    private final long HOUR = 1000 * 60 * 60;
    private static final String TAG = "RatingTest";

    /**
     * This is the rating manager's own object, so edits show up there at once; in this panel only
     * the save button asks the manager to persist them.
     */
    private RatingData data;

    private TextView txtDataUseCount;
    private TextView txtDataFirstUse;
    private TextView txtDataDeclinedToRate;
    private TextView txtDataReminderRequest;
    private TextView txtDataRatedCurrentVersion;

    public RatingTestPanel(Context context) {
        super(context);
        data = DoubledownBridge.getInstance().getRatingManager().getRatingData();
        init();
    }

    private void init() {
        Log.d(TAG, "Initializing TestViewForRatingInfo...");

        try {
            // 1. Inflate the layout from the XML file
            LayoutInflater.from(getContext()).inflate(R.layout.rating_test_panel, this, true);

            if (isInEditMode()) {
                Log.d(TAG, "In Edit Mode. Skipping data initialization.");
            } else {
                Log.d(TAG, "Initializing DoubledownBridge data...");
                DoubledownBridge ddb = DoubledownBridge.getInstance();
                // If the bridge is null, init returns before any button or value changer is wired,
                // so the panel shows only the bare layout.
                if (ddb == null) {
                    Log.e(TAG, "CRITICAL: DoubledownBridge.getInstance() is NULL!");
                    return; // Cannot proceed without the main bridge.
                }

                // A null result is only logged here; the save, reset, change and update paths each
                // check data before using it.
                data = ddb.getRatingManager().getRatingData();
                if (data == null) {
                    Log.e(TAG, "CRITICAL: getRatingData() returned NULL!");
                }
                Log.d(TAG, "Data initialization complete.");
            }


            // findViewAndLog returns null for an id missing from the layout, which is why the two
            // buttons are null-checked below.
            Button btnSave = findViewAndLog(R.id.btn_save);
            Button btnReset = findViewAndLog(R.id.btn_reset);
            txtDataDeclinedToRate = findViewAndLog(R.id.txt_declinedToRate_data);
            txtDataRatedCurrentVersion = findViewAndLog(R.id.txt_ratedCurrentVersion_data);
            txtDataFirstUse = findViewAndLog(R.id.txt_firstUseData_data);
            txtDataUseCount = findViewAndLog(R.id.txt_useCount_data);
            txtDataReminderRequest = findViewAndLog(R.id.txt_reminderRequestDate_data);

            // Set Click Listeners
            if (btnSave != null) {
                // Saving is skipped in edit mode or without data, but the panel is hidden in
                // either case.
                btnSave.setOnClickListener(v -> {
                    Log.d(TAG, "Save button clicked.");
                    if (!isInEditMode() && data != null) {
                        DoubledownBridge.getInstance().getRatingManager().saveRatingData();
                    }
                    hide();
                });
            }

            if (btnReset != null) {
                btnReset.setOnClickListener(v -> {
                    Log.d(TAG, "Reset button clicked.");
                    if (data != null) {
                        data.reset();
                    }
                    update();
                });
            }

            setupValueChangers();
            update();
            Log.d(TAG, "Initialization successful.");

        } catch (Exception e) {
            Log.d(TAG, "FATAL EXCEPTION during initialization: ", e);
        }
    }

    /**
     * Flags get one toggle button passing true; numeric fields get up and down buttons passing
     * true and false. Key strings must match the case labels in handleValueChange, or a click only
     * redraws.
     */
    private void setupValueChangers() {
        findViewAndLog(R.id.btn_declinedToRate_toggle).setOnClickListener(v -> handleValueChange("declinedToRate", true));
        findViewAndLog(R.id.btn_ratedCurrentVersion_toggle).setOnClickListener(v -> handleValueChange("ratedCurrentVersion", true));

        findViewAndLog(R.id.btn_firstUseData_up).setOnClickListener(v -> handleValueChange("firstUseData", true));
        findViewAndLog(R.id.btn_firstUseData_down).setOnClickListener(v -> handleValueChange("firstUseData", false));

        findViewAndLog(R.id.btn_useCount_up).setOnClickListener(v -> handleValueChange("useCount", true));
        findViewAndLog(R.id.btn_useCount_down).setOnClickListener(v -> handleValueChange("useCount", false));

        findViewAndLog(R.id.btn_reminderRequestDate_up).setOnClickListener(v -> handleValueChange("reminderRequestDate", true));
        findViewAndLog(R.id.btn_reminderRequestDate_down).setOnClickListener(v -> handleValueChange("reminderRequestDate", false));
    }

    private void handleValueChange(String key, boolean isIncrement) {
        if (data == null) {
            Log.w(TAG, "handleValueChange called but data is null.");
            return;
        }

        switch (key) {
            case "useCount":
                // Moves by one per press with no bound checked; from 0, a down press gives -1.
                data.setUseCount(data.getUseCount() + (isIncrement ? 1 : -1));
                break;
            case "firstUseData":
                // Values of 0 or less mean disabled and are left alone. Up subtracts a day, moving
                // the date earlier so the elapsed time shown grows: 3 days ago becomes 4 days ago.
                if (data.getFirstUseData() > 0)
                    data.setFirstUseData(data.getFirstUseData() + (isIncrement ? -DAY : DAY));
                break;
            case "reminderRequestDate":
                // Follows the same rule as the first-use date: disabled values stay unchanged, and
                // up pushes the reminder one day further into the past.
                if (data.getReminderRequestDate() > 0)
                    data.setReminderRequestDate(data.getReminderRequestDate() + (isIncrement ? -DAY : DAY));
                break;
            case "ratedCurrentVersion":
                data.setRatedCurrentVersion(!data.getRatedCurrentVersion());
                break;
            case "declinedToRate":
                data.setDeclinedToRate(!data.getDeclinedTorate());
                break;
        }
        update();
    }

    private void update() {
        Activity activity = getActivity();
        if (activity == null) {
            Log.w(TAG, "update called but activity is null.");
            return;
        }
        // Also check if data or our views are null
        if (data == null || txtDataDeclinedToRate == null) {
            Log.w(TAG, "update called but data or views are null.");
            return;
        }

        // Click handlers already run on the UI thread, where runOnUiThread executes the block
        // immediately.
        activity.runOnUiThread(() -> {
            txtDataDeclinedToRate.setText(String.valueOf(data.getDeclinedTorate()));
            txtDataRatedCurrentVersion.setText(String.valueOf(data.getRatedCurrentVersion()));
            txtDataFirstUse.setText(format(data.getFirstUseData()));
            txtDataUseCount.setText(String.valueOf(data.getUseCount()));
            txtDataReminderRequest.setText(format(data.getReminderRequestDate()));
        });
    }

    private void hide() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(() -> setVisibility(GONE));
        }
    }

    private Activity getActivity() {
        // Unwraps each ContextWrapper through getBaseContext until an Activity appears, and
        // returns null once the chain reaches a context that is not a wrapper.
        for (Context context = getContext(); context instanceof ContextWrapper; context = ((ContextWrapper) context).getBaseContext()) {
            if (context instanceof Activity) return (Activity) context;
        }
        return null;
    }

    private String format(long timeInMillis) {
        if (timeInMillis <= 0) {
            return "disabled";
        }
        // The result is split into whole days and leftover hours: 90,000,000 ms is 86,400,000 plus
        // 3,600,000, shown as "1 days , 1 hour".
        long timespan = System.currentTimeMillis() - timeInMillis;
        return (timespan / DAY) + " days , " + ((timespan % DAY) / HOUR) + " hour";
    }

    /**
     * A helper method that finds a view by ID and logs an error if it's not found.
     */
    private <T extends View> T findViewAndLog(int viewId) {
        // A null view is still returned, so callers must check it; the resource-name lookup only
        // makes the log message more specific.
        T view = findViewById(viewId);
        if (view == null) {
            try {
                String viewName = getResources().getResourceEntryName(viewId);
                Log.e(TAG, "View not found for ID: " + viewName + ". Check your XML file.");
            } catch (Exception e) {
                // Fallback if getResourceEntryName fails for any reason.
                Log.e(TAG, "View not found for a given ID. Check your XML file.");
            }
        }
        return view;
    }
}
