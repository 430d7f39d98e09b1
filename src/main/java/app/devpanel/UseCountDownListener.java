/*
 * Click handler that lowers the RatingTestPanel's use count by one through adjustCounter; the
 * count has no lower bound.
 */
package app.devpanel;

import android.view.View;

public final class UseCountDownListener implements View.OnClickListener {
    public final RatingTestPanel settings;

    public UseCountDownListener(RatingTestPanel settings) {
        this.settings = settings;
    }

    @Override
    public final void onClick(View v) {
        RatingTestPanel settingsPanel = this.settings;
        settingsPanel.adjustCounter("useCount", false);
    }
}
