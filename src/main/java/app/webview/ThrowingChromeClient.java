/*
 * Overrides the alert handler so that it throws a NullPointerException (from throw null) instead
 * of returning a result.
 */
package app.webview;

import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public final class ThrowingChromeClient extends WebChromeClient {
  @Override
  public final boolean onJsAlert(WebView view, String url, String message, JsResult result) {
    throw null;
  }
}
