/*
 * Builds a command row that sends JavaScript to the bridge's web view: a text field and a run
 * button side by side. Run takes the field's current text unchanged and passes it to
 * evaluateJavascript. The field wraps its input connection so that backspace edits the text
 * locally instead of going through the wrapped connection.
 */
package com.cydavan.modules.testv2;

import android.content.Context;
import android.graphics.Color;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import app.bridge.DoubledownBridge;

class UICheating extends LinearLayout {
    public UICheating(Context context) {
        super(context);

        setOrientation(LinearLayout.VERTICAL);
        LinearLayout buttonLayout = new LinearLayout(context);
        buttonLayout.setOrientation(HORIZONTAL);
        // Both children use MATCH_PARENT width, so the negative leftover space is split by weight
        // against this sum. The field ends up about five sixths of the row and the button about
        // one sixth.
        buttonLayout.setWeightSum(6);
        addView(buttonLayout);

        Command command = new Command(context);
        LinearLayout.LayoutParams commandParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        commandParams.weight = 1;
        buttonLayout.addView(command, commandParams);

        Button button = new Button(context);
        button.setText("run");
        button.setOnClickListener((view)-> {
            String cmd = command.getText().toString();
            DoubledownBridge.getInstance().getWebView().evaluateJavascript(cmd);
        });
        LinearLayout.LayoutParams runButtonParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        runButtonParams.weight = 5;
        buttonLayout.addView(button, runButtonParams);
    }

    class Command extends EditText{
        public Command(Context context) {
            super(context);

            setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            // Asks the keyboard for ASCII input and no fullscreen extract editor.
            setImeOptions(EditorInfo.IME_FLAG_FORCE_ASCII | EditorInfo.IME_FLAG_NO_EXTRACT_UI);

            setTextColor(Color.WHITE);

            // Each tap on the field clears its whole text.
            setOnClickListener((view)->clear());

            // Logs each key and returns false, which leaves the key to normal handling.
            setOnKeyListener((view, keyCode, event)->{
                Log.d("[KTE]", "onKey");
                return false;
            });
        }

        public void clear() {
            setText("");
        }

        @Override
        public InputConnection onCreateInputConnection(EditorInfo info) {
            InputConnection c = super.onCreateInputConnection(info);
            // Every connection the keyboard opens goes through the wrapper, with mutable set to
            // true.
            return new CommandInputConnection(c, true);
        }


        private class CommandInputConnection extends InputConnectionWrapper {
            public CommandInputConnection(InputConnection target, boolean mutable) {
                super(target, mutable);
            }

            /**
             * On DEL down, removes the selected range, or the character before a collapsed
             * cursor. For example, "abcd" with the cursor at 2 becomes "acd" with the cursor at 1.
             * A cursor at 0 deletes nothing.
             */
            @Override
            public boolean sendKeyEvent(KeyEvent event) {
                try {
                    if(event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
                        // getText, getSelectionStart, setText and setSelection here resolve to the
                        // enclosing Command field. An empty field skips the edit, yet the event
                        // still returns false without reaching the wrapped connection.
                        if (getText().length() > 0) {
                            String s = getText().toString();
                            int selectionStart = getSelectionStart();
                            int selectionEnd = getSelectionEnd();
                            int from = selectionStart == selectionEnd ? selectionStart - 1 : selectionStart;

                            if(from < 0) {
                                setSelection(0, 0);
                            } else {
                                setText(s.substring(0, from) + s.substring(selectionEnd));
                                setSelection(from, from);
                            }
                        }
                        // DEL down never reaches the wrapped connection. The matching DEL up falls
                        // through to super below.
                        return false;
                    }
                } catch (Exception e) {
                    // ignore
                }
                // Also reached when the edit throws, since the exception is swallowed above.
                return super.sendKeyEvent(event);
            }

            @Override
            public boolean deleteSurroundingText(int beforeLength, int afterLength) {
                // A one-character backspace from the keyboard becomes a DEL down and up pair
                // through sendKeyEvent above. Because the down event returns false, && skips the
                // up event and the call returns false. Any other length goes to the wrapped
                // connection.
                if (beforeLength == 1 && afterLength == 0) {
                    return sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
                            && sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
                }

                return super.deleteSurroundingText(beforeLength, afterLength);
            }
        }
    }
}
