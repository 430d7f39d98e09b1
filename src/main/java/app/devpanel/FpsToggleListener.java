/*
 * Checkbox handler that stores the FPS toggle in MainContainer.fpsEnabled and pushes it into the
 * web content. It publishes setShowFps with the checked value, then moves and enlarges the page's
 * frame-rate and run-time elements by script.
 */
package app.devpanel;

import android.widget.CompoundButton;

import app.bridge.DoubledownBridge;

public final class FpsToggleListener implements CompoundButton.OnCheckedChangeListener {
    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        MainContainer.fpsEnabled = isChecked;
        DoubledownBridge bridge = DoubledownBridge.getInstance();
        bridge.webView.evaluateJavascript("casino.Slots.environment.getPubsub().publish('setShowFps'," + isChecked + ");");
        DoubledownBridge.getInstance().webView.evaluateJavascript("var a = dd.FrameRateController.getInstance();a._fpsElement.style.left=\"50px\";a._fpsElement.style.fontSize=\"60px\";a._appRunTimeElement.style.top = \"80px\";");
    }
}
