/*
 * Developer panel for editing a RatingData's use count, first-use and reminder dates, and two
 * flags. bindButtons attaches listeners to the panel's buttons. The date and use-count listeners
 * call adjustCounter, which changes one field and then calls refreshTitle. refreshTitle finds the
 * hosting activity and runs a DeferredTask for this panel on its UI thread.
 */
package app.devpanel;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydavan.DeferredTask;
import com.cydavan.R;

import rating.RatingData;

public final class RatingTestPanel extends LinearLayout {
    public RatingData state;
    public TextView declinedToRateView;
    public TextView ratedCurrentVersionView;
    public TextView useCountView;
    public TextView firstUseDateView;
    public TextView reminderView;

    public RatingTestPanel(Context context) {
        super(context);
    }

    /**
     * Formats how long ago a timestamp was as whole days and leftover hours; zero or less means
     * "disabled". E.g. 90000000 ms ago is 1 day (86400000) with 3600000 left, giving "1 days , 1
     * hour". A future time yields negative counts.
     */
    public static String formatElapsed(long millis) {
        if (millis <= 0) {
            return "disabled";
        }
        long elapsed = System.currentTimeMillis() - millis;
        long days = elapsed / 86400000;
        long remaining = elapsed % 86400000;
        long hours = remaining / 3600000;
        return days + " days , " + hours + " hour";
    }

    /**
     * Returns the child with this id, typed to the caller's expected view class, or null when
     * there is none.
     */
    public final <T extends View> T findView(int id) {
        T view = findViewById(id);
        if (view == null) {
            try {
                getResources().getResourceEntryName(id);
            } catch (Exception e) {
            }
        }
        return view;
    }

    /**
     * Changes the RatingData field selected by key and then refreshes. Nothing happens without
     * state, and an unknown key only refreshes.
     */
    public final void adjustCounter(String key, boolean increase) {
        RatingData rating = this.state;
        if (rating == null) {
            return;
        }
        int delta;
        // One day in milliseconds: 24*60*60*1000 = 86400000.
        long step = 24 * 60 * 60 * 1000;
        switch (key) {
            case "useCount":
                // Moves by one with no lower bound, so the count can go negative.
                delta = increase ? 1 : -1;
                rating.useCount += delta;
                break;
            // Callers must pass this exact key. Increase moves the date one day earlier, so it
            // looks older, e.g. 1000000000 becomes 913600000. A date of 0 or less is left
            // unchanged.
            case "firstUseData":
                if (rating.firstUseDate > 0) {
                    rating.firstUseDate += increase ? -step : step;
                }
                break;
            case "reminderRequestDate":
                if (rating.reminderRequestDate > 0) {
                    rating.reminderRequestDate += increase ? -step : step;
                }
                break;
            case "ratedCurrentVersion":
                // XOR with true flips the flag.
                rating.ratedCurrentVersion ^= true;
                break;
            case "declinedToRate":
                rating.declinedToRate ^= true;
                break;
            default:
                break;
        }
        refreshTitle();
    }

    /**
     * Must run after the layout holding these ids is inflated, because findView returns null for a
     * missing button. ModalClickListener mode 0 and ReminderUpListener mode 0 provide the increase
     * side of their fields.
     */
    public final void bindButtons() {
        findView(R.id.btn_declinedToRate_toggle).setOnClickListener(new MultiActionClickListener(this, 0));
        findView(R.id.btn_ratedCurrentVersion_toggle).setOnClickListener(new RatedVersionClickListener(this));
        findView(R.id.btn_firstUseData_up).setOnClickListener(new ModalClickListener(this, 0));
        findView(R.id.btn_firstUseData_down).setOnClickListener(new FirstUseDownListener(this));
        findView(R.id.btn_useCount_up).setOnClickListener(new UseCountUpListener(this));
        findView(R.id.btn_useCount_down).setOnClickListener(new UseCountDownListener(this));
        findView(R.id.btn_reminderRequestDate_up).setOnClickListener(new ReminderUpListener(this, 0));
        findView(R.id.btn_reminderRequestDate_down).setOnClickListener(new ReminderDownListener(this));
    }

    /**
     * Finds the activity that hosts this view and schedules a DeferredTask for this panel on it.
     */
    public final void refreshTitle() {
        Activity activity;
        Context context = getContext();
        // Walk the context wrappers up to the hosting activity.
        while (true) {
            if (context instanceof ContextWrapper) {
                if (context instanceof Activity) {
                    activity = (Activity) context;
                    break;
                }
                // Unwrapping base contexts handles views inflated with a themed wrapper around the
                // activity.
                context = ((ContextWrapper) context).getBaseContext();
            } else {
                activity = null;
                break;
            }
        }
        // The UI update runs only when an activity, state and declinedToRateView all exist;
        // otherwise nothing is shown.
        if (activity != null && this.state != null && this.declinedToRateView != null) {
            // runOnUiThread runs the task at once when already on the UI thread and posts it
            // otherwise.
            activity.runOnUiThread(new DeferredTask(this, 6));
        }
    }
}
