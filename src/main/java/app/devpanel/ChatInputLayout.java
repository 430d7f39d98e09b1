/*
 * Makes keyboard deletes in a chat text field edit the field's text directly. ChatEditText wraps
 * its input connection in BackspaceConnection. BackspaceConnection turns a one-character
 * deleteSurroundingText request into DEL key events. Its sendKeyEvent then handles a DEL press by
 * splicing the text itself. ChatInputLayout is only a LinearLayout with a constructor.
 */
package app.devpanel;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;
import android.widget.LinearLayout;

public final class ChatInputLayout extends LinearLayout {
    public ChatInputLayout(Context context) {
        super(context);
    }

    @SuppressLint({"AppCompatCustomView"})
    public static final class ChatEditText extends EditText {
        public static final int NO_FLAGS = 0;

        public ChatEditText(Context context) {
            super(context);
        }

        @Override
        public final InputConnection onCreateInputConnection(EditorInfo outAttrs) {
            // Every connection the keyboard receives is wrapped, so delete requests pass through
            // BackspaceConnection instead of going straight to the editor.
            return new BackspaceConnection(super.onCreateInputConnection(outAttrs));
        }

        public final class BackspaceConnection extends InputConnectionWrapper {
            public BackspaceConnection(InputConnection inputConnection) {
                super(inputConnection, true);
            }

            // A single-character delete is turned into a backspace key press and release.
            @Override
            public final boolean deleteSurroundingText(int i, int i2) {
                if (i != 1 || i2 != 0) {
                    return super.deleteSurroundingText(i, i2);
                }
                // The result is true only if both sends succeed.
                return sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
                        && sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
            }

            @Override
            public final boolean sendKeyEvent(KeyEvent event) {
                int cursorEnd;
                ChatEditText chatEditText = ChatEditText.this;
                try {
                    // Only DEL presses are intercepted; DEL releases and all other keys go to the
                    // wrapped connection.
                    if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
                        // With empty text nothing is edited, but the press is still not forwarded.
                        if (chatEditText.getText().length() > 0) {
                            String text = chatEditText.getText().toString();
                            int cursor = chatEditText.getSelectionStart();
                            cursorEnd = chatEditText.getSelectionEnd();
                            // With no selection the character before the caret is removed; with a
                            // selection the selected range is removed. E.g. "abc" with the caret
                            // at 2 gives start 1 and "ac"; selection 1..3 gives start 1 and "a".
                            int start = cursor == cursorEnd ? cursor - 1 : cursor;
                            // If a bare cursor is at the start, there is nothing to delete.
                            if (start < 0) {
                                setSelection(0, 0);
                            } else {
                                String removeCursor = text.substring(0, start);
                                String remaining = text.substring(cursorEnd);
                                chatEditText.setText(removeCursor + remaining);
                                // setText replaces the whole text, so the caret is put back at
                                // start through the connection's setSelection.
                                setSelection(start, start);
                            }
                        }
                        // A handled DEL press is not passed on, so the editor does not delete a
                        // second time.
                        return false;
                    }
                } catch (Exception e) {
                }
                // Other events, and DEL presses whose edit threw, are forwarded unchanged.
                return super.sendKeyEvent(event);
            }
        }
    }
}
