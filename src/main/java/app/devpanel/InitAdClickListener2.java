/*
 * On click, sends a fixed JSON initAd command through the bridge singleton's dispatchMessage; the
 * uid parameter is a constant string, not a value read at runtime.
 */
package app.devpanel;

import android.view.View;

import app.bridge.DoubledownBridge;

public final class InitAdClickListener2 implements View.OnClickListener {
  @Override
  public final void onClick(View v) {
    DoubledownBridge bridge = DoubledownBridge.getInstance();
    String request =
      "{" +
        "\"command\":\"op\"," +
        "\"action\":\"initAd\"," +
        "\"params\":{\"uid\":\"0000000000000-0000000\"}" +
      "}";
    bridge.dispatchMessage(request);
  }
}
