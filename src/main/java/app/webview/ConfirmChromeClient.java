package app.webview;

import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import app.bridge.DoubledownBridge;

/**
 * Forwards alert text to the bridge and confirms at once, so no dialog appears and the page's
 * alert call returns.
 */
public final class ConfirmChromeClient extends WebChromeClient {
    @Override
    public final boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        DoubledownBridge.getInstance().dispatchMessage(message);
        result.confirm();
        return true;
    }
}
