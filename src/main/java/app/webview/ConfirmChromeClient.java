package app.webview;

import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import app.bridge.GameBridge;

/**
 * Forwards alert text to GameBridge and confirms at once, so no dialog appears and the page's
 * alert call returns.
 */
public final class ConfirmChromeClient extends WebChromeClient {
    @Override
    public final boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        GameBridge.getInstance().dispatchMessage(message);
        result.confirm();
        return true;
    }
}
