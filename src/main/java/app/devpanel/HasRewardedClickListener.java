/*
 * On click, sends a fixed JSON command with action hasRewardedVideo and empty params through the
 * bridge singleton's dispatchMessage.
 */
package app.devpanel;

import android.view.View;

import app.bridge.DoubledownBridge;

public final class HasRewardedClickListener implements View.OnClickListener {
  @Override
  public final void onClick(View v) {
    DoubledownBridge bridge = DoubledownBridge.getInstance();
    bridge.dispatchMessage(
      "{\"command\":\"op\",\"action\":\"hasRewardedVideo\",\"params\":{}}"
    );
  }
}
