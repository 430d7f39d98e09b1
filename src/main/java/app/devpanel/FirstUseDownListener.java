package app.devpanel;

import android.view.View;

public final class FirstUseDownListener implements View.OnClickListener {
    public final SettingsPanel settings;

    public FirstUseDownListener(SettingsPanel settings) {
        this.settings = settings;
    }

    @Override
    public final void onClick(View v) {
        SettingsPanel settingsPanel = this.settings;
        // Passing false moves firstUseDate one day later; a date of zero or below is left
        // unchanged.
        settingsPanel.adjustCounter("firstUseData", false);
    }
}
