/*
 * Bridges the soft keyboard and a native input box to a WebViewWrapper by posting
 * "nativeKeyboardEvent" messages with an event type and, for input and end events, a string. In
 * keyboard mode, showNativeKeyboard focuses the web view and sets isOpen, and activity key events
 * then build mInputText one character at a time. In input-box mode, an InputBox reports its whole
 * text instead. A layout listener posts an end event when the keyboard closes. State is static,
 * and setWebviewWrapper must run before any event is posted.
 */
package com.cydavan.modules.nativekeyboard;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.cydavan.MainActivity;
import com.cydavan.MainApplication;
import com.cydavan.modules.LogWrapper;
import com.cydavan.modules.ddwebview.WebViewWrapper;
import com.cydavan.modules.utils.RenderTypeHelper;
import netutil.CommonUtils;

import java.util.HashMap;
import java.util.Map;

public class NativeKeyboardController {

    private static final String TAG = "NativeKBContr";

    private static final String RECEIVE_PARAM_FILED_MAX_LEN = "maxCharacterLength";
    private static final String PARAM_FILED_STRING = "string";
    private static final String PARAM_FILED_EVENT = "event";

    private final int DEFAULT_MAX_LEN = 50;
    private static final String KEYBOARD_EVENT_TEXT_INPUT = "textInput";
    private static final String KEYBOARD_EVENT_TEXT_INPUT_END = "textInputEnd";
    private static final String KEYBOARD_EVENT_MAX_TEXT_WARNING = "maxTextWarning";
    private static final String KEYBOARD_EVENT_HIDE_MAX_TEXT_WARNING = "hideMaxTextWarning";

    /**
     * Shared by all instances and static methods; postWebviewAction dereferences it without a null
     * check.
     */
    private static WebViewWrapper mWebviewWrapper;
    /**
     * Set when a show request runs and cleared when a hide runs; it gates
     * dispatchKeyEventFromActivity.
     */
    private static boolean isOpen;
    private static String mInputText = "";
    /**
     * Only postWebviewInputEndAction writes this, and every end event carries it.
     */
    private static String mInputEndText = "";
    /**
     * Stays -1 until showNativeKeyboard(Map) sets it.
     */
    private static int mMaxLen = -1;
    /**
     * Tracks whether the layout listener has seen the keyboard cover more than its threshold.
     */
    private static boolean isOpened = false;
    private static InputBox inputBox;

    /**
     * Instance field initializers run before the constructor body, so keyboardLayoutListener
     * already exists when it is registered here.
     */
    public NativeKeyboardController () {
        ((MainActivity) MainApplication.getActivity()).getWindow().getDecorView().getRootView().getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener);
    }

    public void setWebviewWrapper (WebViewWrapper webviewWrapper) {

        mWebviewWrapper = webviewWrapper;
    }

    // Handle native keyboard
    public void showNativeKeyboard (Map<String, Object> params) {

        try {
            mInputText = "";

            // A missing or non-String value, a non-number, or a value below 1 each end in the
            // default of 50; finally shows the keyboard in every case.
            String maxLen = (String) params.get(RECEIVE_PARAM_FILED_MAX_LEN);

            mMaxLen = Integer.parseInt(maxLen);

            if (mMaxLen < 1) {
                throw new Exception("Max len error");
            }
        }
        catch (Exception e) {
            mMaxLen = DEFAULT_MAX_LEN;
        }
        finally {
            showNativeKeyboard();
        }
    }

    private void showNativeKeyboard () {
        // The work runs 200 ms later on the main looper. Any failure, including a null wrapper, is
        // only logged and leaves isOpen unchanged.
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(() -> {
            try {
                MainActivity activity =  (MainActivity) MainApplication.getActivity();
                View webView = mWebviewWrapper.getRelatedView();

                webView.requestFocus();
                InputMethodManager mgr = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                // SHOW_FORCED is used when RenderTypeHelper.isEjecta2() is true, and SHOW_IMPLICIT
                // otherwise.
                mgr.showSoftInput(webView, RenderTypeHelper.isEjecta2() ? InputMethodManager.SHOW_FORCED : InputMethodManager.SHOW_IMPLICIT);
                activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                isOpen = true;
            }
            catch (Exception e) {
                Log.d(TAG, "Exception ::: " + e.toString());
            }
        }, 200 );
    }

    public static void hideNativeKeyboard () {
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(() -> {
            try {
                MainActivity activity =  (MainActivity) MainApplication.getActivity();
                InputMethodManager mgr = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                // isOpen is cleared first, so later key events are ignored even if the hide below
                // fails.
                isOpen = false;
                View webView = mWebviewWrapper.getRelatedView();
                webView.setFocusable(true);
                webView.setFocusableInTouchMode(true);
                mgr.hideSoftInputFromWindow(webView.getWindowToken(), 0);
                activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                activity.hideSoftKey();
            }
            catch (Exception e) {
                Log.d(TAG, "Exception ::: " + e.toString());
            }
            // This runs outside the try, so the typed text is cleared whether or not hiding
            // succeeded.
            mInputText = "";
        }, 200 );
    }

    public static void dispatchKeyEventFromActivity(KeyEvent event) {
        boolean isKeyUp = event.getAction() == KeyEvent.ACTION_UP;
        // Keys are handled on key-up, or as ACTION_MULTIPLE, which can carry a whole string in
        // getCharacters; key-down events are ignored.
        if ((event.getAction() == KeyEvent.ACTION_MULTIPLE) || isKeyUp) {
            if (isOpen) {
                int keyCode = event.getKeyCode();
                // These rely on the KeyEvent code order: 0–9 with * and #, A–Z with comma and
                // period plus space, then grave to @ plus "+", then the numpad.
                boolean isNumberKey = keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_POUND;
                boolean isLetterKey = (keyCode >= KeyEvent.KEYCODE_A && keyCode <= KeyEvent.KEYCODE_PERIOD) || keyCode == KeyEvent.KEYCODE_SPACE;
                boolean isSymbolKey = (keyCode >= KeyEvent.KEYCODE_GRAVE && keyCode <= KeyEvent.KEYCODE_AT) || keyCode == KeyEvent.KEYCODE_PLUS;
                boolean isNumpadKey = keyCode >=KeyEvent.KEYCODE_NUMPAD_0 && keyCode <= KeyEvent.KEYCODE_NUMPAD_RIGHT_PAREN;

                // Process keyboard input
                if (isNumberKey || isLetterKey || isSymbolKey || isNumpadKey) {
                    // A key at the limit is refused with a warning. For example, a max of 3 with
                    // "abc" posts maxTextWarning and leaves the text unchanged.
                    if (mMaxLen <= mInputText.length()) {
                        postWebviewAction(KEYBOARD_EVENT_MAX_TEXT_WARNING);
                        return;
                    }

                    // After the append, control reaches the switch below, where these key codes
                    // match no case.
                    mInputText +=  (char) event.getUnicodeChar();
                    postWebviewAction(KEYBOARD_EVENT_TEXT_INPUT);
                }
                else if (!CommonUtils.isNullOrEmpty(event.getCharacters())) {
                    // A multi-character event replaces the whole text instead of appending, and is
                    // refused only when longer than the limit.
                    if (mMaxLen < event.getCharacters().length()) {
                        postWebviewAction(KEYBOARD_EVENT_MAX_TEXT_WARNING);
                        return;
                    }

                    mInputText = event.getCharacters();
                    postWebviewAction(KEYBOARD_EVENT_TEXT_INPUT);
                    return;
                }

                // Process keyboard special key event
                switch (keyCode) {
                    case KeyEvent.KEYCODE_ENTER:
                        // Posts mInputEndText, not the typed mInputText, and schedules
                        // hideNativeKeyboard.
                        postWebviewAction(KEYBOARD_EVENT_TEXT_INPUT_END);
                        break;
                    case KeyEvent.KEYCODE_DEL:
                        // At exactly the limit, the warning posted earlier is withdrawn before the
                        // character is removed.
                        if (mMaxLen == mInputText.length()) {
                            postWebviewAction(KEYBOARD_EVENT_HIDE_MAX_TEXT_WARNING);
                        }

                        // On empty text, DEL still posts an input event carrying the empty string.
                        if (mInputText.length() > 0) {
                            mInputText = (mInputText).substring(0, mInputText.length() - 1);
                        }

                        postWebviewAction(KEYBOARD_EVENT_TEXT_INPUT);
                        break;
                }
            }
        }
    }

    /**
     * Called by InputBox on each length-changing edit; it replaces the whole text rather than
     * appending.
     */
    public static void postWebviewInputAction (String inputText) {

        mInputText = inputText;
        postWebviewAction(KEYBOARD_EVENT_TEXT_INPUT);
    }

    public static void postWebviewInputEndAction (String text) {

        mInputEndText = text;
        postWebviewAction(KEYBOARD_EVENT_TEXT_INPUT_END);
    }

    private static void postWebviewAction(String type) {
        Map<String, Object> param = new HashMap<String, Object>();
        param.put(PARAM_FILED_EVENT, type);

        // Warning events carry only the event field. End events also schedule hideNativeKeyboard,
        // so every end path closes the keyboard.
        switch (type) {
            case KEYBOARD_EVENT_TEXT_INPUT_END:
                param.put(PARAM_FILED_STRING, mInputEndText);
                hideNativeKeyboard();
                break;
            case KEYBOARD_EVENT_TEXT_INPUT:
                param.put(PARAM_FILED_STRING, mInputText);
                break;
        }

        mWebviewWrapper.postMessage("nativeKeyboardEvent", param);
    }

    // Handle native inputbox
    public void showInputBox (Map<String, Object> params) {

        // Runs on the UI thread. The box is built once with isNative false and added over the
        // whole content area.
        MainApplication.getActivity().runOnUiThread(() -> {
            if (inputBox == null) {
                inputBox = new InputBox(MainApplication.getContext());
                MainApplication.getActivity().getWindow().addContentView(inputBox, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }

            inputBox.show(params);
        });
    }

    public static void hideInputBox () {

        MainApplication.getActivity().runOnUiThread(() -> {
            if (inputBox == null) {
                return;
            }

            inputBox.hide();
            // Dropping the reference makes the next showInputBox build and add a new box.
            inputBox = null;
        });
    }

    /**
     * Forwards activity key events so that Enter reaches InputBox.dispatchKeyEvent and submits the
     * box; nothing happens when no box exists.
     */
    public static void dispatchEvent (KeyEvent keyEvent) {

        if (inputBox == null) {
            return;
        }

        inputBox.dispatchKeyEvent(keyEvent);
    }

    private ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        private final float hidingHeightOffset = 15.0f;
        // Last computed percentage; layouts that leave it unchanged return early.
        private float prevDiff = -1.0f;

        @Override
        public void onGlobalLayout() {

            if (mWebviewWrapper == null) {
                return;
            }

            View rootView = mWebviewWrapper.getRelatedView();
            Rect windowFrameOffset = new Rect();
            rootView.getWindowVisibleDisplayFrame(windowFrameOffset);

            try {
                // Share of the root view hidden below the visible frame, in percent
                int keyboardHeight = rootView.getRootView().getHeight() != 0 ? rootView.getRootView().getHeight() : RenderTypeHelper.getCanvasHeight();
                float heightDiffPercent = (float) (keyboardHeight - windowFrameOffset.bottom) / keyboardHeight * 100.0f;

                if (prevDiff == heightDiffPercent) {
                    return;
                }

                // For example, a root height of 2000 with a visible bottom of 1300 gives 35
                // percent and marks the keyboard open. A later bottom of 1980 gives 1 percent and
                // posts the end event once.
                if (heightDiffPercent > hidingHeightOffset) {
                    isOpened = true;
                }
                else if (isOpened) {
                    postHideKeyboardEvent();
                    isOpened = false;
                }

                prevDiff = heightDiffPercent;
            }
            catch (Exception e) {
                // On any failure, an open keyboard is still reported closed before the error is
                // sent through LogWrapper.
                if (isOpened) {
                    postHideKeyboardEvent();
                    isOpened = false;
                }

                LogWrapper.getInstance().sendAWSKinesisFireHoseForError(e.toString(), "NativeKeyboardController.OnGlobalLayoutListener");
            }
        }
    };

    /**
     * Goes through postWebviewAction, so it also schedules hideNativeKeyboard.
     */
    private void postHideKeyboardEvent () {

        postWebviewAction(KEYBOARD_EVENT_TEXT_INPUT_END);
    }
}
