/*
 * Key listener that always returns false, so no key event is consumed and each one reaches the
 * view's normal handling.
 */
package app.devpanel;

import android.view.KeyEvent;
import android.view.View;

public final class NoOpKeyListener2 implements View.OnKeyListener {
  @Override
  public final boolean onKey(View v, int keyCode, KeyEvent event) {
    int initial = WebSocketChatView.DeletableEditText.INITIAL;
    return false;
  }
}
