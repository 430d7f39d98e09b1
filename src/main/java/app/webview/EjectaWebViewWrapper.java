/*
 * Drives a page rendered by native code rather than by a WebView of its own, with an optional
 * SubWebView laid over the window. loadUrl records the URL on the UrlHolderView given to setView
 * and, when an activity exists, queues the native load on a shared executor. Events go first to
 * the SubWebView, if one is open, and then to the main page through evaluateJavascript, which
 * posts to the main looper so callers may be on any thread. openWithSubWebView reuses an open
 * SubWebView or builds one on the UI thread, and destroySubWebView drops it.
 */
package app.webview;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.annotation.NonNull;

import app.analytics.ClipboardBridge;

import app.bridge.DoubledownBridge;
import app.status.AppStatusManager;
import app.status.ThemeLoader;

import com.cydavan.BuildConfigReader;
import com.cydavan.MainActivity;
import com.cydavan.MainApplication;
import com.cydavan.ejecta.GLView;
import com.cydavan.modules.ContextHolder;
import com.cydavan.modules.AppLogger;
import com.cydavan.modules.ddwebview.AlertReceiver;
import com.cydavan.modules.doubledownbridge.webviewMessageHandler.DispatchRunnable;
import com.cydavan.modules.pushnotification.TaskRunnable;
import com.cydavan.modules.utils.RenderTypeHelper;
import com.google.gson.Gson;

import java.util.Map;
import java.util.concurrent.ExecutorService;

public final class EjectaWebViewWrapper extends WebViewWrapper {

    public GLView glView;
    /**
     * Set by setView; getUrl throws NullPointerException until it is set, and loadUrl swallows the
     * same failure.
     */
    public UrlHolderView view;
    /**
     * Null when no sub web view is open; each send checks it, so events reach the sub web view
     * only while it exists.
     */
    public SubWebView subWebView;
    public ClipboardBridge clipboardBridge;

    public EjectaWebViewWrapper(@NonNull Context context) {
        super(context);
    }

    @Override
    public void copyToClipboard(String text) {
        ClipboardBridge clipboardBridge = this.clipboardBridge;
        // Does nothing while clipboardBridge is null.
        if (clipboardBridge != null) {
            ((ClipboardManager) clipboardBridge.context.getSystemService(Context.CLIPBOARD_SERVICE))
                    .setPrimaryClip(ClipData.newPlainText("ddc", text));
        }
    }

    @Override
    public void loadUrl(String url) {
        UrlHolderView view = this.view;
        try {
            MainActivity activity = (MainActivity) MainApplication.getActivity();
            if (activity != null) {
                if (ContextHolder.sBaseInstance == null) {
                    ContextHolder.sBaseInstance = new ContextHolder();
                }
                ContextHolder holder = ContextHolder.sBaseInstance;
                // The load task goes to the shared executor only when an activity exists, while
                // the URL is recorded either way. It blocks until native init has signalled, so
                // the URL never reaches native code before it is ready.
                Runnable task = () -> {
                    try {
                        activity.getNativeInitializedSignal().await();
                        activity.nativeLoadUrl(url);
                    } catch (Exception e) {
                        // An interrupted wait or a native failure ends the task without loading
                        // and without any report.
                        e.toString();
                    }
                };
                ((ExecutorService) holder.context).execute(task);
            }
            // Recorded after the task is queued, so getUrl returns this URL even if the native
            // load has not run yet or no activity was present.
            view.url = url;
        } catch (Exception e) {
            e.toString();
        }
    }

    @Override
    public void sendEvent(String eventName, String eventDataJson) {
        try {
            if (subWebView != null) subWebView.sendEvent(eventName, eventDataJson);
            // eventName is quoted and eventDataJson is inserted raw, so the data must be a valid
            // script expression: sendEvent("login", "{"ok":true}") runs
            // DD.Controller.sendEvent("login", {"ok":true}).
            evaluateJavascript("DD.Controller.sendEvent(\"" + eventName + "\", " + eventDataJson + ")");
        } catch (Exception e) {
            e.toString();
        }
    }

    @Override
    public void sendEventWithMap(Map eventData, String eventName) {
        try {
            // Gson turns a map such as {ok=true} into {"ok":true}, which is then sent the same way
            // as sendEvent's data.
            String json = new Gson().toJson(eventData);
            if (subWebView != null) subWebView.sendEvent(eventName, json);
            evaluateJavascript("DD.Controller.sendEvent(\"" + eventName + "\", " + json + ")");
        } catch (Exception e) {
            e.toString();
        }
    }

    @Override
    public void evaluateJavascript(String script) {
        // DispatchRunnable receives this wrapper and the script; posting keeps the call on the
        // main thread whatever thread sent the event.
        new Handler(Looper.getMainLooper()).post(new DispatchRunnable(0, this, script));
    }

    public final class SubWebView extends WebView {
        public SubWebView(Context context) {
            super(context);
        }

        public final void sendEvent(String eventName, String eventDataJson) {
            try {
                String script = "DD.Controller.sendEvent(\"" + eventName + "\", " + eventDataJson + ")";
                // Posted so that WebView's evaluateJavascript runs on the main thread; the null
                // callback discards the script's result.
                new Handler(Looper.getMainLooper()).post(() -> SubWebView.this.evaluateJavascript(script, null));
            } catch (Exception e) {
                e.toString();
            }
        }
    }

    public final void destroySubWebView() {
        if (subWebView == null) return;
        SubWebView subWebView = this.subWebView;
        // The field is cleared before the UI-thread task runs. Sends issued in the meantime
        // already see no sub web view, and a call to openWithSubWebView creates a new one.
        this.subWebView = null;
        try {
            MainApplication.getActivity().runOnUiThread(new TaskRunnable(subWebView, 8));
        } catch (Exception e) {
            AppLogger.getInstance().logException(e, "EjectaWebViewWrapper.destroySubWebView");
        }
    }

    public final void openWithSubWebView(String url) {
        if (subWebView != null) {
            // The suffix is appended as a further query parameter, so page?id=1 becomes
            // page?id=1&Ejecta2=true.
            subWebView.loadUrl(RenderTypeHelper.isEjecta2() ? url + "&Ejecta2=true" : url);
            return;
        }
        try {
            // Creation is posted to the UI thread, and subWebView stays null until it runs, so a
            // second call in that gap schedules another creation.
            MainApplication.getActivity().runOnUiThread(() -> createSubWebView(url));
        } catch (Exception e) {
            AppLogger.getInstance().logException(e, "EjectaWebViewWrapper.openWithSubWebView");
        }
    }

    /**
     * Runs on the UI thread: lays a new SubWebView over the window, set up like the main web view
     * but with the default cache, and loads the URL (with "&Ejecta2=true" on Ejecta2). Its alerts go
     * to the bridge through ConfirmChromeClient.
     */
    public final void createSubWebView(String url) {
        SubWebView subWebView = new SubWebView(MainApplication.getActivity());
        this.subWebView = subWebView;
        subWebView.setPadding(0, 0, 0, 0);
        subWebView.setInitialScale(100);
        subWebView.setBackgroundColor(Color.TRANSPARENT);
        // The background comes from the OverlayManager state: its drawable when one is set,
        // otherwise its resource id.
        AppStatusManager state = ((ThemeLoader) DoubledownBridge.getInstance().managers.get("OverlayManager")).state;
        if (state.background != null) {
            subWebView.setBackground(state.background);
        } else {
            subWebView.setBackgroundResource(state.backgroundRes);
        }
        WebSettings ws = subWebView.getSettings();
        ws.setUseWideViewPort(true);
        ws.setLoadWithOverviewMode(true);
        ws.setSupportZoom(false);
        ws.setJavaScriptEnabled(true);
        ws.setAllowContentAccess(true);
        ws.setAllowFileAccess(false);
        // LOAD_DEFAULT lets this view use cached content, unlike the SystemWebViewWrapper setup,
        // which disables the cache.
        ws.setCacheMode(WebSettings.LOAD_DEFAULT);
        ws.setBlockNetworkImage(false);
        ws.setBlockNetworkLoads(false);
        ws.setDomStorageEnabled(true);
        ws.setTextZoom(100);
        try {
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            ws.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
            cookieManager.setAcceptThirdPartyCookies(subWebView, true);
        } catch (Exception e) {
            AppLogger.getInstance().logException(e);
        }
        if (BuildConfigReader.debugEnabled) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        subWebView.setWebChromeClient(new ConfirmChromeClient());

        ViewGroup rootView = (ViewGroup) MainApplication.getActivity().getWindow().getDecorView();
        // Added to the window's decor view at full size, so it covers the whole activity content.
        rootView.addView(subWebView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        String targetUrl = url;
        if (RenderTypeHelper.isEjecta2()) targetUrl = targetUrl + "&Ejecta2=true";
        subWebView.loadUrl(targetUrl);
    }

    @Override
    public void setAlertReceiver(AlertReceiver alertReceiver) {
    }

    @Override
    public View getView() {
        return this.view;
    }

    public GLView getGLView() {
        return glView;
    }

    public void setGLView(GLView glView) {
        this.glView = glView;
    }

    @NonNull
    @Override
    public View getRelatedView() {
        // Prefers the open sub web view, otherwise the root of the activity's decor view.
        if (getSubWebView() != null) return getSubWebView();
        return MainApplication.getActivity().getWindow().getDecorView().getRootView();
    }

    @Override
    public void setView(View view) {
        // Any view other than a UrlHolderView fails here with ClassCastException.
        this.view = ((UrlHolderView) view);
    }

    @Override
    public String getUrl() {
        // Returns the URL last recorded by loadUrl, not one read back from native code.
        return this.view.getUrl();
    }

    public SubWebView getSubWebView() {
        return subWebView;
    }

    public String getSubWebViewUrl() {

        return subWebView != null ? subWebView.getUrl() : null;
    }
}
