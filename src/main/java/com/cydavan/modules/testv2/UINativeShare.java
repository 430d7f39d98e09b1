/*
 * Shows one button that, on tap, puts a share text under the key "message" in a new map and passes
 * the map to NativeShareManager's instance. It also defines Command, an EditText that clears
 * itself on tap. Command wraps its input connection so that a soft-keyboard backspace edits the
 * text directly instead of going through the default deletion.
 */
package com.cydavan.modules.testv2;

import android.content.Context;
import android.graphics.Color;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.cydavan.modules.Invite.NativeShareManager;

import java.util.HashMap;
import java.util.Map;

class UINativeShare extends LinearLayout {

    public UINativeShare(Context context) {
        super(context);

        setOrientation(LinearLayout.VERTICAL);
        LinearLayout layout = null;
        Button button = null;

        // The row is horizontal with a weight sum of 6, and the button below takes weight 5 of it.
        layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setWeightSum(6.0f);
        addView(layout);

        {
            button = new Button(context);
            button.setText("run");
            button.setOnClickListener((View v)->{
                // A new map is built on every tap, so nothing carries over between shares.
                Map<String, Object> param =  new HashMap<String, Object>();
                param.put("message", "DDC TEST https://play.google.com/store/apps/details?id=com.cydavan&hl=en_US");
                NativeShareManager.getInstance().sendNativeShareMessage(param);
            });

            LinearLayout.LayoutParams buttonlayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            buttonlayoutParams.weight = 5;
            layout.addView(button, buttonlayoutParams);
        }
    }

    class Command extends EditText {
        public Command(Context context) {
            super(context);
            setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            setImeOptions(EditorInfo.IME_FLAG_FORCE_ASCII | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
            setTextColor(Color.WHITE);

            setOnClickListener((View v) -> {
                clear();
            });

            // Returning false lets every key go on to the default EditText handling after the log
            // line.
            setOnKeyListener((View v, int keyCode, KeyEvent e) -> {
                Log.d("[KTE]", "onKey");
                return false;
            });
        }

        public void clear() {
            setText("");
        }

        /**
         * The keyboard receives this wrapper, so its key events and surrounding-text deletes pass
         * through CommandInputConnection first.
         */
        public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
            return new CommandInputConnection(super.onCreateInputConnection(outAttrs), true);
        }

        private class CommandInputConnection extends InputConnectionWrapper {
            public CommandInputConnection(InputConnection target, boolean mutable) {
                super(target, mutable);
            }



            @Override
            public boolean sendKeyEvent(KeyEvent event) {
                try {
                    // Only a DEL key-down is handled here; the key-up and every other key reach
                    // the wrapped connection. Returning false after the edit keeps the default
                    // deletion from also running.
                    if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
                        // backspace
                        if (Command.this.getText().length() > 0) {
                            String text = Command.this.getText().toString();
                            int start = Command.this.getSelectionStart();
                            int end = Command.this.getSelectionEnd();
                            // A cursor at 0, or no selection (-1), deletes nothing.
                            if (start < 1 && start == end) {
                                // Unqualified, this resolves to the wrapper's own setSelection, so
                                // it goes to the wrapped input connection rather than straight to
                                // the EditText.
                                setSelection(0,0);
                            } else {
                                // A plain cursor deletes the character before it, and a selection
                                // deletes itself. Example: "abc" with start = end = 2 gives from =
                                // 1, text "ac" and the cursor at 1. A selection from 1 to 3 gives
                                // from = 1 and text "a".
                                int from = start < end ? start : start - 1;
                                Command.this.setText(text.substring(0, from) + text.substring(end));
                                setSelection(from, from);
                            }
                        }
                        return false;
                    }
                } catch ( Exception e ) {
                    // NOP
                }
                // Any exception thrown while editing is swallowed, and the event then falls
                // through to the wrapped connection.
                return super.sendKeyEvent(event);
            }

            @Override
            public boolean deleteSurroundingText(int beforeLength, int afterLength) {
                // A one-character delete before the cursor is turned into DEL key events. Because
                // the key-down returns false, the && stops there: the key-up is not sent and false
                // is returned.
                if (beforeLength == 1 && afterLength == 0) {
                    // backspace
                    return sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL)) && sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
                }
                return super.deleteSurroundingText(beforeLength, afterLength);
            }
        }
    }
}
