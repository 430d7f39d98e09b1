/*
 * Click handler that holds a target typed only as KeyEvent.Callback, plus a mode. The target must
 * be a RatingTestPanel for mode 0, and clicks in any other mode are ignored.
 */
package app.devpanel;

import android.view.KeyEvent;
import android.view.View;

public final class ReminderUpListener implements View.OnClickListener {
    public final KeyEvent.Callback target;
    public final int mode;

    public ReminderUpListener(KeyEvent.Callback target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onClick(View v) {
        KeyEvent.Callback target = this.target;
        switch (this.mode) {
            // Mode 0 moves reminderRequestDate one day earlier on a RatingTestPanel.
            case 0:
                ((RatingTestPanel) target).adjustCounter("reminderRequestDate", true);
                return;
        }
    }
}
