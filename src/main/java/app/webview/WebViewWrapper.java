/*
 * Abstract FrameLayout that fixes the operations SystemWebViewWrapper and EjectaWebViewWrapper
 * both provide: setting and reading the content view, loading URLs, and sending events into the
 * page as script.
 */
package app.webview;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.cydavan.modules.ddwebview.AlertReceiver;

import java.util.Map;

public abstract class WebViewWrapper extends FrameLayout {
  /**
   * Context from which SystemWebViewWrapper builds its clipboard bridge; it must be set before
   * that wrapper's setView.
   */
  public Context appContext;

  public WebViewWrapper(@NonNull Context context) {
    super(context);
  }

  @NonNull
  public abstract View getRelatedView();

  public abstract View getView();

  public abstract String getUrl();

  public abstract void setView(View view);

  public abstract void setAlertReceiver(AlertReceiver receiver);

  public abstract void copyToClipboard(String text);

  public abstract void loadUrl(String url);

  public abstract void sendEvent(String event, String eventData);

  public abstract void sendEventWithMap(Map eventData, String event);

  public abstract void evaluateJavascript(String js);

  /**
   * Returns the versionName of the active WebView provider package, or null when none is reported
   * or the lookup throws an Exception.
   */
  public static String getWebviewVersion() {
    try {
      PackageInfo pi = WebView.getCurrentWebViewPackage();
      if (pi != null) return pi.versionName;
    } catch (Exception e) {
      e.toString();
    }
    return null;
  }
}
