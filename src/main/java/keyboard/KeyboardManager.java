package keyboard;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.cydavan.MainActivity;
import com.cydavan.MainApplication;
import com.cydavan.modules.AppLogger;
import com.cydavan.modules.utils.RenderTypeHelper;

import app.webview.WebViewWrapper;

import java.util.HashMap;

/**
 * The page's native keyboard: it shows and hides the soft keyboard over the web view, keeps the
 * typed text within maxLength, and tells the page through "nativeKeyboardEvent" events
 * {event: textInput|textInputEnd|maxTextWarning|hideMaxTextWarning, string}. The input box
 * (openNativeKeyboardV2) is editText.
 */
public final class KeyboardManager {
    public String text;
    public String endText;
    public boolean active;
    public boolean opened;
    public WebViewWrapper webView;
    public int maxLength;
    public KeyboardEditText editText;
    public Listener listener;

    /**
     * Sets the web view the events go to and starts watching the window's layout for the keyboard
     * being closed by the system.
     */
    public final void attach(WebViewWrapper webView) {
        this.webView = webView;
        MainApplication.getActivity().getWindow().getDecorView().getRootView().getViewTreeObserver()
                .addOnGlobalLayoutListener(this.listener);
    }

    /**
     * Shows the soft keyboard over the web view 200 ms later, on the main looper.
     */
    public final void showKeyboard() {
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            try {
                MainActivity activity = (MainActivity) MainApplication.getActivity();
                View view = this.webView.getRelatedView();
                view.requestFocus();
                InputMethodManager mgr = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                mgr.showSoftInput(view, RenderTypeHelper.isEjecta2() ? InputMethodManager.SHOW_FORCED : InputMethodManager.SHOW_IMPLICIT);
                activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                this.active = true;
            } catch (Exception e) {
                e.toString();
            }
        }, 200L);
    }

    /**
     * Hides the soft keyboard and clears the typed text; run on the main looper.
     */
    public final void hideKeyboard() {
        try {
            MainActivity activity = (MainActivity) MainApplication.getActivity();
            InputMethodManager mgr = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            this.active = false;
            View view = this.webView.getRelatedView();
            view.setFocusable(true);
            view.setFocusableInTouchMode(true);
            mgr.hideSoftInputFromWindow(view.getWindowToken(), 0);
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            activity.hideSoftKey();
        } catch (Exception e) {
            e.toString();
        }
        this.text = "";
    }

    /**
     * Hides the input box, which ends its input, and drops it; run on the UI thread.
     */
    public final void hideInputBox() {
        KeyboardEditText editText = this.editText;
        if (editText == null) {
            return;
        }
        editText.hide();
        this.editText = null;
    }

    /**
     * Sends one keyboard event to the page. The end of input also hides the keyboard 200 ms later.
     */
    public final void sendEvent(String event) {
        HashMap<String, Object> param = new HashMap<>();
        param.put("event", event);
        switch (event) {
            case "textInputEnd":
                param.put("string", this.endText);
                new Handler(Looper.getMainLooper()).postDelayed(this::hideKeyboard, 200L);
                break;
            case "textInput":
                param.put("string", this.text);
                break;
        }
        this.webView.sendEventWithMap(param, "nativeKeyboardEvent");
    }

    /**
     * Counts the keyboard as open while more than 15% of the root view lies below the visible
     * frame; when it closes, the page gets the end of input.
     */
    public final class Listener implements ViewTreeObserver.OnGlobalLayoutListener {
        public final float hidingHeightOffset = 15.0f;
        public float prevDiff = -1.0f;

        @Override
        public void onGlobalLayout() {
            if (webView == null) {
                return;
            }
            View rootView = webView.getRelatedView();
            Rect frame = new Rect();
            rootView.getWindowVisibleDisplayFrame(frame);
            try {
                int height = rootView.getRootView().getHeight() != 0 ? rootView.getRootView().getHeight() : RenderTypeHelper.getCanvasHeight();
                float heightDiffPercent = (float) (height - frame.bottom) / height * 100.0f;
                if (prevDiff == heightDiffPercent) {
                    return;
                }
                if (heightDiffPercent > hidingHeightOffset) {
                    opened = true;
                } else if (opened) {
                    sendEvent("textInputEnd");
                    opened = false;
                }
                prevDiff = heightDiffPercent;
            } catch (Exception e) {
                if (opened) {
                    sendEvent("textInputEnd");
                    opened = false;
                }
                AppLogger.getInstance().logError(e.toString(), "NativeKeyboardController.OnGlobalLayoutListener");
            }
        }
    }
}
