/*
 * Refreshes the chat view once a second: each run copies the activity's websocket chat text into
 * the view, then reposts itself on the view's handler until WebSocketChatView removes it on
 * detach.
 */
package app.devpanel;

import com.cydavan.MainActivity;
import com.cydavan.MainApplication;

public final class ChatPollTask implements Runnable {
  public final WebSocketChatView view;

  public ChatPollTask(WebSocketChatView view) {
    this.view = view;
  }

  @Override
  public void run() {
    MainActivity instance = (MainActivity) MainApplication.getActivity();
    String text = instance.testGetWebsocketChat();
    view.chatView.setText(text);
    view.handler.postDelayed(this, 1000L);
  }
}
