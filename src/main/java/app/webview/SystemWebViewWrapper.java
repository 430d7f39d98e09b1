/*
 * Runs pages in a system WebView. setView takes the view, configures it through initWebView and
 * builds the clipboard bridge. loadUrl starts a navigation and resets the retry state that
 * WebViewErrorClient uses to reload after main-frame errors. Events become DD.Controller.sendEvent
 * scripts evaluated on the main looper, and ChromeClient forwards page alerts to the bridge and an
 * optional AlertReceiver while cancelling confirm and prompt dialogs. initWebView also clears the
 * cache once a stored reload counter reaches ten.
 */
package app.webview;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.annotation.NonNull;

import app.analytics.ClipboardBridge;
import app.bridge.DoubledownBridge;
import app.status.ThemeLoader;

import com.cydavan.BuildConfigReader;
import com.cydavan.MainActivity;
import com.cydavan.MainApplication;
import com.cydavan.modules.AppLogger;
import com.cydavan.modules.ddwebview.AlertReceiver;
import com.google.gson.Gson;
import netutil.CommonUtils;

import java.util.Map;

/**
 * Wraps a system WebView. setWebView (or setView) must run before any other method, because all
 * of them use webView.
 */
public final class SystemWebViewWrapper extends WebViewWrapper {

  public WebView webView;
  /**
   * Number of automatic reloads WebViewErrorClient has made for pendingUrl; loadUrl resets it to
   * 0.
   */
  public int reloadCount;
  /**
   * The URL that WebViewErrorClient reloads after a main-frame error.
   */
  public String pendingUrl;

  public ClipboardBridge clipboardBridge;
  private AlertReceiver alertReceiver;

  public SystemWebViewWrapper(@NonNull Context context) {
    super(context);
  }

  @Override
  public void copyToClipboard(String text) {
    ClipboardBridge clipboardBridge = this.clipboardBridge;
    if (clipboardBridge != null) {
      ((ClipboardManager) clipboardBridge.context.getSystemService(Context.CLIPBOARD_SERVICE))
          .setPrimaryClip(ClipData.newPlainText("ddc", text));
    }
  }

  @Override
  public void loadUrl(String url) {
    // Resetting here gives each new navigation its own three retries, since the retries themselves
    // call webView.loadUrl directly and do not pass through this method.
    reloadCount = 0;
    pendingUrl = url;
    webView.loadUrl(url);
    ((MainActivity) MainApplication.getActivity()).hideSoftKey();
  }

  @Override
  public void sendEvent(String eventName, String eventDataJson) {
    try {
      evaluateJavascript("DD.Controller.sendEvent(\"" + eventName + "\", " + eventDataJson + ")");
    } catch (Exception e) {
      e.toString();
    }
  }

  @Override
  public void sendEventWithMap(Map eventData, String eventName) {
    try {
      String json = new Gson().toJson(eventData);
      evaluateJavascript("DD.Controller.sendEvent(\"" + eventName + "\", " + json + ")");
    } catch (Exception e) {
      e.toString();
    }
  }

  @Override
  public void evaluateJavascript(String script) {
    // Posting lets events be sent from any thread; webView is read when the task runs, not when it
    // is posted.
    new Handler(Looper.getMainLooper()).post(() -> this.webView.evaluateJavascript(script, null));
  }

  public void setWebView(WebView webView) {
    this.webView = webView;
  }

  @Override
  public void setView(View view)
  {
    webView = (WebView)view;
    initWebView();
    // Clears this FrameLayout's children; the WebView is not added to it here.
    this.removeAllViews();

  }

  public final void initWebView() {
    this.webView.setPadding(0, 0, 0, 0);
    this.webView.setInitialScale(100);
    String val = DoubledownBridge.getInstance().storage.reader.readString("webviewRefCnt");
    // A missing, empty or non-numeric stored value counts as 0.
    int cnt = 0;
    try {
      if (!CommonUtils.isNullOrEmpty(val)) {
        cnt = Integer.parseInt(val);
      }
    } catch (Exception e) {
      e.toString();
    }
    // WebViewErrorClient raises this counter on each error reload. From 10 on (a stored "12",
    // say), it is reset to "0" and the cache, disk files included, is cleared.
    if (cnt >= 10) {
      DoubledownBridge.getInstance().storage.writer.putValueAsync("webviewRefCnt", "0");
      this.webView.clearCache(true);
    }
    this.webView.setBackgroundColor(Color.TRANSPARENT);
    this.webView.setBackgroundResource(((ThemeLoader) DoubledownBridge.getInstance().managers.get("OverlayManager")).state.backgroundRes);
    WebSettings ws = this.webView.getSettings();
    ws.setUseWideViewPort(true);
    ws.setLoadWithOverviewMode(true);
    ws.setSupportZoom(false);
    ws.setJavaScriptEnabled(true);
    ws.setAllowContentAccess(true);
    ws.setAllowFileAccess(false);
    // LOAD_NO_CACHE makes each load fetch from the network instead of the cache.
    ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
    ws.setBlockNetworkImage(false);
    ws.setBlockNetworkLoads(false);
    ws.setDomStorageEnabled(true);
    ws.setTextZoom(100);
    try {
      CookieManager jsc = CookieManager.getInstance();
      jsc.setAcceptCookie(true);
      ws.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
      jsc.setAcceptThirdPartyCookies(this.webView, true);
    } catch (Exception e) {
      AppLogger.getInstance().logException(e);
    }

    if (BuildConfigReader.debugEnabled) {
      WebView.setWebContentsDebuggingEnabled(true);
    }
    this.webView.setWebChromeClient(new ChromeClient());
    // appContext must be set before this runs, because the clipboard bridge is built from it. Until
    // this runs, copyToClipboard does nothing.
    ClipboardBridge bridge = clipboardBridge = new ClipboardBridge(appContext, 2);
    // Page scripts reach the bridge as the global AndroidNativeClipboard.
    webView.addJavascriptInterface(bridge, "AndroidNativeClipboard");
  }

  public final class ChromeClient extends WebChromeClient {
    @Override
    public final boolean onJsAlert(WebView view, String url, String message, JsResult result) {
      // Keeps the default alert result and also forwards the message text to the bridge.
      boolean retVal = super.onJsAlert(view, url, message, result);
      // The receiver hears the alert before the bridge does.
      if (alertReceiver != null) alertReceiver.onAlert(url, message);
      DoubledownBridge.getInstance().dispatchMessage(message);
      return retVal;
    }

    @Override
    public final boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
      // Cancelling at once answers the page's confirm() with false, and no dialog is shown.
      result.cancel();
      return true;
    }

    @Override
    public final boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
      // Likewise, the page's prompt() returns null and no dialog is shown.
      result.cancel();
      return true;
    }
  }

  @Override
  public void setAlertReceiver(AlertReceiver alertReceiver) {
    // ChromeClient hands later alerts to this receiver as well as to the bridge.
    this.alertReceiver = alertReceiver;
  }

  @Override
  public View getView() {
    return this.webView;
  }

  @Override
  @NonNull
  public View getRelatedView() {
    // Same view as getView: the WebView itself.
    return this.getView();
  }

  @Override
  public String getUrl() {
    // Reads the WebView's current URL, which can differ from pendingUrl after redirects.
    return this.webView.getUrl();
  }
}
