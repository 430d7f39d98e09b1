package keyboard;

import android.content.Context;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.cydavan.MainApplication;

/**
 * The input box laid over the activity (openNativeKeyboardV2). Its text goes to the page as it
 * changes; Enter, Back, an editor action or hiding ends the input.
 */
public final class KeyboardEditText extends EditText {
    public KeyboardManager controller;

    public KeyboardEditText(Context context) {
        super(context);
    }

    public final void hide() {
        clearFocus();
        ((InputMethodManager) MainApplication.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getWindowToken(), 0);
        this.setVisibility(GONE);

        Editable editable = getText();
        String text = editable != null ? editable.toString() : "";

        // This also ends the page's input and hides the keyboard.
        this.controller.endText = text;
        this.controller.sendEvent("textInputEnd");
        MainApplication.getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent keyEvent) {
        // Back closes the box before the IME takes it; the event still goes on.
        if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
            hide();
        }
        return super.dispatchKeyEventPreIme(keyEvent);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // Same-length changes are not posted.
        if (lengthBefore == lengthAfter) {
            return;
        }
        this.controller.text = text.toString();
        this.controller.sendEvent("textInput");
    }

    @Override
    public void onEditorAction(int actionCode) {
        super.onEditorAction(actionCode);
        if (actionCode == EditorInfo.IME_ACTION_NEXT || actionCode == EditorInfo.IME_ACTION_GO || actionCode == EditorInfo.IME_ACTION_SEARCH || actionCode == EditorInfo.IME_ACTION_SEND || actionCode == EditorInfo.IME_ACTION_DONE) {
            hide();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent keyEvent) {
        if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
            hide();
        }
        return super.dispatchKeyEvent(keyEvent);
    }
}
