/*
 * An EditText overlay that collects text for the web layer. show configures it from a params map
 * and raises the soft keyboard. Unless isNative is set, each edit goes to
 * NativeKeyboardController.postWebviewInputAction. hide runs on Back, Enter or a submit-style IME
 * action and sends the final text through postWebviewInputEndAction. In native mode the input
 * connection is wrapped, so backspace is applied by the view itself. Only the Context constructors
 * run init.
 */
package com.cydavan.modules.nativekeyboard;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.cydavan.MainApplication;
import com.cydavan.modules.Softkey;

import java.util.Map;

public class InputBox extends EditText{

    private final String TAG = "InputBox";

    /**
     * When true, edits are not forwarded on each change, and onCreateInputConnection returns an
     * InputBoxConnection.
     */
    private boolean isNative = false;

    public InputBox(Context context) {
        super(context);
        init();
    }

    public InputBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InputBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public InputBox(Context context, boolean isNative) {
        super(context);
        this.isNative = isNative;
        init();
    }

    private void init () {
        Point windowSize = new Point();
        MainApplication.getActivity().getWindowManager().getDefaultDisplay().getSize(windowSize);
        Point realSize = new Point();
        MainApplication.getActivity().getWindowManager().getDefaultDisplay().getRealSize(realSize);
        // Padding is the display width the window cannot use. For example, a real width of 2340
        // and a window width of 2200 give 140 px on each side.
        int padding = realSize.x - windowSize.x;

        this.setPadding(padding, 0, padding, 0);
        this.setGravity(Gravity.TOP);
        this.setBackgroundColor(Color.WHITE);
        this.setSingleLine(true);
        // FORCE_ASCII asks the IME for an ASCII-capable layout, and NO_EXTRACT_UI keeps the IME
        // from replacing the screen with its own edit field.
        this.setImeOptions(EditorInfo.IME_FLAG_FORCE_ASCII | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
    }

    public void show (Map<String, Object> params) {

        MainApplication.getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED);

        String text = "";
        boolean isPassword = false;
        String placeholder = "";
        int maxCharacterLength = 50;

        // Fields are assigned in order. If maxCharacterLength fails to parse (say "abc"), the
        // text, placeholder and password flag already read are kept and the limit stays at 50.
        try {
            Object _text = params.get("text");
            Object _placeholder = params.get("placeholder");
            Object _isPassword = params.get("isPassword");
            Object _maxCharacterLength = params.get("maxCharacterLength");

            placeholder = _placeholder != null ? _placeholder.toString() : "";
            text = _text != null ? _text.toString() : "";
            isPassword = _isPassword != null ? Boolean.valueOf(_isPassword.toString()) : false;
            maxCharacterLength = _maxCharacterLength != null ? Integer.valueOf(_maxCharacterLength.toString()) : 50;
        }
        catch (Exception e) {
            Log.d(TAG, "Exception show :: " + e.toString());
        }

        // Filters are cleared before setText so a length limit left from an earlier show cannot
        // cut the new text; the limit is applied again below.
        this.setFilters(new InputFilter[0]);
        // In non-native mode, when the new text's length differs from the old, this setText
        // reaches onTextChanged and posts the prefilled text.
        this.setText(text);
        this.setSelection(text.length());
        this.setHint(placeholder);
        this.setTextColor(0xff000000);
        this.setVisibility(VISIBLE);

        if (isPassword) {
            this.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        else {
            this.setInputType(InputType.TYPE_CLASS_TEXT);
        }

        this.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxCharacterLength) });

        this.requestFocus();
        Softkey.hide(MainApplication.getActivity().getWindow().getDecorView());
        ((InputMethodManager) MainApplication.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(this, InputMethodManager.SHOW_FORCED);
    }

    public void hide() {
        clearFocus();
        ((InputMethodManager) MainApplication.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getWindowToken(), 0);
        this.setVisibility(GONE);

        Editable editable = getText();
        String text = editable != null ? editable.toString() : "";

        // Posting the end event also schedules hideNativeKeyboard through postWebviewAction.
        NativeKeyboardController.postWebviewInputEndAction(text);
        MainApplication.getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    public boolean dispatchKeyEventPreIme (KeyEvent keyEvent) {
        // Back is caught before the IME consumes it, so closing the keyboard also closes and
        // reports the box; the event still goes on to super.
        if(keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK && keyEvent.getAction()==KeyEvent.ACTION_DOWN) {
            hide();
        }
        return super.dispatchKeyEventPreIme(keyEvent);
    }

    @Override
    protected void onTextChanged (CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);

        // Edits that keep the length skip posting. For example, replacing one character with
        // another gives 1 and 1 and sends nothing.
        if (lengthBefore == lengthAfter) {
            return;
        }

        String inputString = text.toString();

        if (!isNative) {
            NativeKeyboardController.postWebviewInputAction(inputString);
        }
    }

    @Override
    public void onEditorAction (int actionCode) {
        super.onEditorAction(actionCode);
        // Any of these five submit-style actions ends input the same way Back and Enter do.
        if(actionCode == EditorInfo.IME_ACTION_NEXT || actionCode == EditorInfo.IME_ACTION_GO || actionCode == EditorInfo.IME_ACTION_SEARCH || actionCode == EditorInfo.IME_ACTION_SEND || actionCode == EditorInfo.IME_ACTION_DONE) {
            hide();
        }
    }

    @Override
    public boolean dispatchKeyEvent (KeyEvent keyEvent) {
        if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
            hide();
        }

        return super.dispatchKeyEvent(keyEvent);
    }

    @Override
    public InputConnection onCreateInputConnection (EditorInfo outAttrs) {

        if (!isNative) {
            return super.onCreateInputConnection(outAttrs);
        }

        return new InputBoxConnection(super.onCreateInputConnection(outAttrs), true);
    }

    /**
     * Wraps the EditText's own connection and intercepts delete keys, so deletion is done through
     * setText and setSelection on the view.
     */
    public class InputBoxConnection extends InputConnectionWrapper {

        public InputBoxConnection (InputConnection target, boolean mutable) {
            super(target, mutable);
        }

        @Override
        public boolean sendKeyEvent (KeyEvent keyEvent) {
            try {
                // Only DEL key-down is handled here; key-up and every other key fall through to
                // the wrapped connection.
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN && keyEvent.getKeyCode() == KeyEvent.KEYCODE_DEL) {

                    int length = InputBox.this.getText().length();

                    if (length > 0) {
                        String text = InputBox.this.getText().toString();
                        int startPos = InputBox.this.getSelectionStart();
                        int endPos = InputBox.this.getSelectionEnd();

                        // With no selection, the character before the cursor is removed; otherwise
                        // the selection is removed. For example, "abcd" with the cursor at 2 gives
                        // from 1 and "acd", while selecting 1 to 3 gives "ad".
                        int from = startPos == endPos ? startPos - 1 : startPos;

                        // A cursor at the start gives from -1, so nothing is deleted and the
                        // cursor is pinned to 0.
                        if (from < 0) {
                            InputBox.this.setSelection(0, 0);
                        }

                        else {
                            InputBox.this.setText(text.substring(0, from) + text.substring(endPos));
                            InputBox.this.setSelection(from, from);
                        }
                    }

                    // Returning false keeps the DEL key-down away from the wrapped connection,
                    // since the edit is already applied.
                    return false;
                }
            }
            catch (Exception e) {
                Log.d(TAG, "Exception sendKeyEvent :: " + e.toString());
            }

            return super.sendKeyEvent(keyEvent);
        }

        @Override
        public boolean deleteSurroundingText (int beforeLength, int afterLength) {

            // A delete of one character before and none after becomes DEL key events that
            // sendKeyEvent applies. Because the key-down returns false, the && skips the key-up
            // and the result is false.
            if (beforeLength == 1 && afterLength == 0) {

                // backspace

               boolean res = sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL)) && sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
               return res;
            }

            return super.deleteSurroundingText(beforeLength, afterLength);
        }
    }
}
