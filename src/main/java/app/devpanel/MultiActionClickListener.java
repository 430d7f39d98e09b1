package app.devpanel;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;

import org.json.JSONObject;

import app.bridge.GameBridge;
import zendesk.classic.messaging.MessagingActivity;

/**
 * The action fixes the target type: 0 RatingPanelView, 1 DeletableEditText, any other
 * MessagingActivity; a mismatch throws ClassCastException.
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
        RatingPanelView panel = (RatingPanelView) target;
        panel.adjustCounter("declinedToRate", true);
        break;
      case 1:
        WebSocketChatView.DeletableEditText editText = (WebSocketChatView.DeletableEditText) target;
        String text = editText.getText().toString();
        // Quote the typed text as a JS string literal so it cannot break out of the script
        String js = "worker.postMessage({command: 'send', message: " + JSONObject.quote(text) + "})";
        GameBridge bridge = GameBridge.getInstance();
        bridge.webView.evaluateScript(js);
        break;
      default:
        Context context = (MessagingActivity) target;
        // The "package:<name>" URI selects this app's own page in the system settings.
        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
        intent.setData(uri);
        context.startActivity(intent);
        break;
    }
  }
}
