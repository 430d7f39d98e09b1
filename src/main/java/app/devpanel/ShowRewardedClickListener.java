/*
 * On click, sends a fixed showRewardedVideo command for the default placement, with a test server
 * parameter, through the bridge singleton's dispatchMessage.
 */
package app.devpanel;

import android.view.View;

import app.bridge.DoubledownBridge;

public final class ShowRewardedClickListener implements View.OnClickListener {
  @Override
  public final void onClick(View v) {
    DoubledownBridge bridge = DoubledownBridge.getInstance();
    bridge.dispatchMessage(
        "{\"command\":\"op\",\"action\":\"showRewardedVideo\",\"params\":{\"placementName\":\"default\",\"serverParams\":{\"param\":\"test\"}}}");
  }
}
