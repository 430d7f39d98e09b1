/*
 * Click handler that raises the RatingTestPanel's use count by one through adjustCounter, which
 * then refreshes the panel.
 */
package app.devpanel;

import android.view.View;

public final class UseCountUpListener implements View.OnClickListener {
    public final RatingTestPanel settings;

    public UseCountUpListener(RatingTestPanel settings) {
        this.settings = settings;
    }

    @Override
    public final void onClick(View v) {
        RatingTestPanel settingsPanel = this.settings;
        settingsPanel.adjustCounter("useCount", true);
    }
}
