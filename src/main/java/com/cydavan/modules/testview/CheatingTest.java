/*
 * The input field is an EditText subclass that empties itself when tapped and wraps the keyboard's
 * input connection, so a backspace edits the text directly instead of going through default
 * deletion. The run button reads whatever the field holds at the moment of the press. Nothing is
 * kept between presses beyond the field's own text.
 */
package com.cydavan.modules.testview;

import android.content.Context;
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

/**
 * Developer view with a text field and a run button. The typed text is passed unchanged to
 * the web view to evaluate as script.
 */
class CheatingTest extends LinearLayout {
    public CheatingTest(Context context){
        super(context);
        setOrientation(LinearLayout.VERTICAL);

        //parent horizontal layout
        LinearLayout horizontal = new LinearLayout(context);
        horizontal.setOrientation(LinearLayout.HORIZONTAL);
        horizontal.setWeightSum(6);
        addView(horizontal);

        Command command = new Command(context);
        LayoutParams commandParam = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The field and the button share the row by their weights against the sum of 6 set above.
        commandParam.weight=1;
        horizontal.addView(command, commandParam);

        Button button = new Button(context);
        button.setText("run");
        button.setOnClickListener(v->{
            String script = command.getText().toString();
            DoubledownBridge.getInstance().getWebView().evaluateJavascript(script);
        });
        LayoutParams buttonParam = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        buttonParam.weight=5;
        horizontal.addView(button, buttonParam);
    }

    class Command extends EditText {
        public Command(Context context) {
            super(context);
            setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            // No extract UI keeps the keyboard from opening a full-screen editing view, and ASCII
            // is forced on the keyboard.
            setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_FLAG_FORCE_ASCII);
            setTextColor(-1);

            // Tapping the field empties it, so each tap starts a new script.
            setOnClickListener(v->clear());

            // The key listener only logs and returns false, leaving every key to default handling.
            setOnKeyListener((v, keyCode, event) -> {
                Log.d("[KTE]", "onKey");

                return false;
            });
        }

        public void clear() {
            final String emptyString = "";
            setText(emptyString);
            return;
        }

        @Override
        public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
            InputConnection ic = super.onCreateInputConnection(outAttrs);
            // Every connection handed to a keyboard is wrapped, so its delete events pass through
            // CommandInputConnection.
            return new CommandInputConnection(ic, true);
        }

        private class CommandInputConnection extends InputConnectionWrapper {
            public CommandInputConnection(InputConnection target, boolean mutable) {
                super(target, mutable);
            }

            @Override
            public boolean sendKeyEvent(KeyEvent event) {
                try {
                    if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
                        if (getText().length() > 0) {
                            String text = getText().toString();
                            int start = getSelectionStart();
                            int end = getSelectionEnd();
                            if (start == end && start >= 1) {
                                text = text.substring(0, start - 1) + text.substring(end);
                                setText(text);
                                setSelection(end - 1, end - 1);
                            } else if (start != end) {
                                return super.sendKeyEvent(event);
                            }
                        }
                        return false;
                    }
                } catch (Exception e) {}
                return super.sendKeyEvent(event);
            }

            @Override
            public boolean deleteSurroundingText(int beforeLength, int afterLength) {
                // A one-character backward delete, as keyboards send for backspace, becomes a DEL
                // press and release through sendKeyEvent so it gets the handling above; other
                // lengths go to the wrapped connection.
                if (beforeLength == 1 && afterLength == 0) {
                    return sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
                            && sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
                }

                return super.deleteSurroundingText(beforeLength, afterLength);
            }
        }
    }
}
