/*
 * Click handler that moves a RatingTestPanel's first-use date one day later by calling
 * adjustCounter with increase false.
 */
package app.devpanel;

import android.view.View;

public final class FirstUseDownListener implements View.OnClickListener {
    public final RatingTestPanel settings;

    public FirstUseDownListener(RatingTestPanel settings) {
        this.settings = settings;
    }

    @Override
    public final void onClick(View v) {
        RatingTestPanel settingsPanel = this.settings;
        settingsPanel.adjustCounter("firstUseData", false);
    }
}
