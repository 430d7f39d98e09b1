package app.devpanel;

import android.view.KeyEvent;
import android.view.View;

import org.json.JSONObject;

import app.bridge.DoubledownBridge;

/**
 * The action fixes the target type: 0 RatingTestPanel, any other DeletableEditText; a mismatch
 * throws ClassCastException.
 */
public final class MultiActionClickListener implements View.OnClickListener {
  public final int action;
  public final KeyEvent.Callback target;

  public MultiActionClickListener(KeyEvent.Callback target, int action) {
    this.action = action;
    this.target = target;
  }

  @Override
  public final void onClick(View v) {
    switch (action) {
      case 0:
        RatingTestPanel panel = (RatingTestPanel) target;
        panel.adjustCounter("declinedToRate", true);
        break;
      default:
        WebSocketChatView.DeletableEditText editText = (WebSocketChatView.DeletableEditText) target;
        String text = editText.getText().toString();
        // Quote the typed text as a JS string literal so it cannot break out of the script
        String js = "worker.postMessage({command: 'send', message: " + JSONObject.quote(text) + "})";
        DoubledownBridge bridge = DoubledownBridge.getInstance();
        bridge.webView.evaluateJavascript(js);
        break;
    }
  }
}
