/*
 * Test panel with a text field and a "chat" button that posts the field's text to a JavaScript
 * worker through the bridge's WebView. A label is refreshed every second by a main-looper Handler
 * with the result of MainActivity.testGetWebsocketChat. The poll reposts itself until
 * onDetachedFromWindow removes it. The nested Command field wraps its input connection so that
 * soft-keyboard backspace edits the text directly.
 */
package com.cydavan.modules.testview;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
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
import android.widget.TextView;

import com.cydavan.MainActivity;
import com.cydavan.MainApplication;
import app.bridge.DoubledownBridge;

import org.json.JSONObject;

public class WebSocketPanel extends LinearLayout {


    private TextView chatTextView;
    private Handler handler;
    private Runnable runnable;

    public WebSocketPanel(Context context) {
        super(context);
        setOrientation(VERTICAL);
        LinearLayout chatLayout = new LinearLayout(context);
        chatLayout.setOrientation(HORIZONTAL);
        // With both children MATCH_PARENT, the negative leftover width is shared by weight over 6.
        // On a 600-px row the field (weight 1) gets 600 − 100 = 500 px and the button (weight 5)
        // gets 100 px.
        chatLayout.setWeightSum(6);
        addView(chatLayout);

        Command command = new Command(context);
        LinearLayout.LayoutParams chatLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        chatLayoutParams.weight = 1;
        chatLayout.addView(command, chatLayoutParams);

        Button btnChat = new Button(context);
        btnChat.setText("chat");
        btnChat.setOnClickListener(v -> {
            // The message is quoted as a JavaScript string literal so that quotes in the text cannot break the script
            String sendChatScript = "worker.postMessage({command: 'send', message: " + JSONObject.quote(command.getText().toString()) + "})";
            DoubledownBridge.getInstance().getWebView().evaluateJavascript(sendChatScript);
        });
        chatLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        chatLayoutParams.weight = 5;
        chatLayout.addView(btnChat, chatLayoutParams);


        chatTextView = new TextView(context);
        chatTextView.setText("websocket chat");
        chatTextView.setTextColor(Color.WHITE);
        chatTextView.setTextSize(12);
        addView(chatTextView);

        // Uses the main looper, so each run updates chatTextView on the UI thread.
        handler = new Handler(Looper.getMainLooper());
        try {
            runnable = new Runnable() {
                @Override
                public void run() {
                    // This runs after the constructor returns, so the surrounding try/catch does
                    // not cover the cast or the call.
                    String websocketChat = ((MainActivity) MainApplication.getActivity()).testGetWebsocketChat();
                    chatTextView.setText(websocketChat);
                    // 다음 실행을 위해 Runnable을 다시 Handler에 post
                    handler.postDelayed(this, 1000);
                }
            };
            // 첫 번째 실행을 위해 Runnable을 post
            handler.post(runnable);
        } catch (Exception e) {
            Log.d("WebSocketTest", e.getMessage());
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // View가 화면에서 제거될 때 Handler의 콜백을 제거하여 메모리 누수 방지
        handler.removeCallbacks(runnable);
    }

    class Command extends EditText {
        public Command(Context context) {
            super(context);
            // Turns off suggestions and the full-screen extract UI, and asks for an ASCII-capable
            // keyboard.
            setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_FLAG_FORCE_ASCII);

            setTextColor(Color.WHITE);

            // Tapping the field clears it, so each message starts empty.
            setOnClickListener(v -> {
                clear();
            });

            setOnKeyListener(new OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Only logs and returns false, leaving each key to the EditText's normal
                    // handling.
                    Log.d("[KTE]", "onKey");
                    return false;
                }
            });
        }

        public void clear() {
            setText("");
        }

        @Override
        public InputConnection onCreateInputConnection(EditorInfo editorInfo) {
            // The mutable wrapper forwards every call to the EditText's own connection except the
            // two overridden below.
            InputConnection inputConnection = super.onCreateInputConnection(editorInfo);
            return new CommandInputConnection(inputConnection, true);
        }

        private class CommandInputConnection extends InputConnectionWrapper {
            public CommandInputConnection(InputConnection target, boolean mutable) {
                super(target, mutable);
            }

            @Override
            public boolean sendKeyEvent(KeyEvent event) {
                try {
                    // Deletes the character before the cursor, or any selected text, itself. For
                    // example, "abcd" with the cursor at 4 becomes "abc" with the cursor at 3.
                    // Returning false means the key is consumed here.
                    if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
                        if (Command.this.getText().length() > 0) {
                            String txtCommand = Command.this.getText().toString();
                            int selectionStart = Command.this.getSelectionStart();
                            int selectionEnd = Command.this.getSelectionEnd();
                            // With a selection, the whole range goes: "abcd" with 1..3 selected
                            // becomes "ad" with the cursor at 1.
                            int from = selectionStart == selectionEnd ? selectionStart - 1 : selectionStart;
                            // With a bare cursor at the start, nothing is deleted.
                            if (from < 0) {
                                // Inside the wrapper, setSelection resolves to
                                // InputConnectionWrapper.setSelection and moves the cursor through
                                // the wrapped connection.
                                setSelection(0, 0);
                            } else {
                                String substring = txtCommand.substring(0, from) + txtCommand.substring(selectionEnd);
                                Command.this.setText(substring);
                                setSelection(from, from);
                            }
                        }
                        return false;
                    }
                } catch (Exception e) {
                }

                // Reached for every event other than a DEL key-down, and also after an exception
                // is swallowed above.
                return super.sendKeyEvent(event);
            }

            @Override
            public boolean deleteSurroundingText(int beforeLength, int afterLength) {
                // Soft keyboards may report backspace as deleteSurroundingText(1, 0). The down
                // event returns false from sendKeyEvent, so && skips the up event and the method
                // returns false.
                if (beforeLength == 1 && afterLength == 0) {
                    // backspace
                    return sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
                            && sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
                }

                // Any other deletion size is passed to the wrapped connection unchanged.
                return super.deleteSurroundingText(beforeLength, afterLength);
            }
        }
    }
}
