/*
 * Click handler that sends an op command with action initAd and a fixed uid parameter, as a JSON
 * string, through DoubledownBridge's dispatchMessage.
 */
package app.devpanel;

import android.view.View;

import app.bridge.DoubledownBridge;

public final class InitAdClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View v) {
        DoubledownBridge.getInstance().dispatchMessage("{\"command\":\"op\",\"action\":\"initAd\",\"params\":{\"uid\":\"0000000000000-0000000\"}}");
    }
}
