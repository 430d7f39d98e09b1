/*
 * Click handler that sends the updateGoogleAdConsent op command, with empty params, through
 * DoubledownBridge's dispatchMessage.
 */
package app.devpanel;

import android.view.View;

import app.bridge.DoubledownBridge;

public final class UpdateConsentClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View v) {
        DoubledownBridge.getInstance().dispatchMessage("{\"command\":\"op\",\"action\":\"updateGoogleAdConsent\",\"params\":{}}");
    }
}
