package app.devpanel;

import android.view.View;

public final class UseCountUpListener implements View.OnClickListener {
    public final SettingsPanel settings;

    public UseCountUpListener(SettingsPanel settings) {
        this.settings = settings;
    }

    @Override
    public final void onClick(View v) {
        SettingsPanel settingsPanel = this.settings;
        // Adds one to useCount; nothing changes while the panel has no state.
        settingsPanel.adjustCounter("useCount", true);
    }
}
