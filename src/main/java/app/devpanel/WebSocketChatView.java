/*
 * Shows websocket chat text that ChatPollTask refreshes on the view's handler, and stops that
 * polling when the view leaves the window. Its nested DeletableEditText wraps every input
 * connection it creates. Backspace from a soft keyboard, sent either as a delete-surrounding-text
 * request or as a DEL key press, is then applied by editing the text directly instead of being
 * passed on.
 */
package app.devpanel;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class WebSocketChatView extends LinearLayout {
  public TextView chatView;
  public Handler handler;
  public ChatPollTask refreshTask;

  @Override
  public void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    // handler and refreshTask must be set before detach; removing the task here ends the
    // self-reposting loop, which would otherwise keep running for a detached view.
    handler.removeCallbacks(refreshTask);
  }

  public WebSocketChatView(Context context) {
    super(context);
  }

  @SuppressLint("AppCompatCustomView")
  public static final class DeletableEditText extends EditText {
    public static final int INITIAL = 0;

    public final class DeleteKeyConnection extends InputConnectionWrapper {
      public DeleteKeyConnection(InputConnection target) {
        super(target, true);
      }

      @Override
      public boolean deleteSurroundingText(int beforeLength, int afterLength) {
        boolean result;
        // A one-character delete before the cursor is treated as backspace and turned into a DEL
        // press and release. sendKeyEvent returns false for a handled DEL press, so the release is
        // only sent when the press fell back to the wrapped connection.
        if (beforeLength == 1 && afterLength == 0) {
          KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
          KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL);
          result = sendKeyEvent(down) && sendKeyEvent(up);
        } else {
          result = super.deleteSurroundingText(beforeLength, afterLength);
        }
        return result;
      }

      @Override
      public boolean sendKeyEvent(KeyEvent event) {
        boolean result;
        final DeletableEditText edit = DeletableEditText.this;

        try {
          if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
            // With empty text there is nothing to delete, so false is returned and the event is
            // not passed on.
            if (edit.getText().length() <= 0) {
              result = false;
            } else {
              final String text = edit.getText().toString();
              int selectionStart = edit.getSelectionStart();
              int selectionEnd = edit.getSelectionEnd();
              
              // With the cursor at 0 only a selected range is dropped; with no selection (-1), the
              // whole text is cleared.
              if (selectionStart == 0) {
                if (selectionEnd > 0) {
                  edit.setText(text.substring(selectionEnd));
                }
                // setSelection here resolves to the inherited InputConnectionWrapper method, so
                // the cursor moves through the wrapped connection rather than on the EditText
                // directly.
                setSelection(0, 0);
              } else if (selectionStart < 1 || selectionEnd < 1) {
                edit.setText("");
                setSelection(0, 0);
              } else {
                // Drops a selected range, or the character before a collapsed cursor; "abcd" with
                // the cursor at 2 becomes "acd" with the cursor at 1.
                int from = selectionStart == selectionEnd ? selectionStart - 1 : selectionStart;
                edit.setText(
                  text.substring(0, from) + text.substring(selectionEnd)
                );
                setSelection(from, from);
              }
              // The press is reported as false after the text was edited here, and it is not
              // forwarded.
              result = false;
            }
          } else {
            result = super.sendKeyEvent(event);
          }
        } catch (Exception ex) {
          // If any step throws, the event goes to the wrapped connection unchanged.
          result = super.sendKeyEvent(event);
        }
        return result;
      }
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
      InputConnection base = super.onCreateInputConnection(outAttrs);
      return new DeleteKeyConnection(base);
    }

    public DeletableEditText(Context context) {
      super(context);
    }
  }
}
