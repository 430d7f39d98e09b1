/*
 * Drives an Android WebView that getView hands to callers, and pushes app events into the page as
 * JavaScript calls. The constructor builds the WebView with an error handler that reloads the
 * current URL when the main frame fails to load. init then stores the activity and context and
 * runs internalInit, which applies settings, the alert-forwarding chrome client and the clipboard
 * bridge. loadUrl records the URL and resets the retry counter that refresh and the error handler
 * share. postMessage and runJSScript build a script and post it to the main thread, where
 * evaluateJavascript runs it only once the page has a URL.
 */
package com.cydavan.modules.ddwebview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cydavan.BuildConfigHelper;
import com.cydavan.MainActivity;
import com.cydavan.MainApplication;
import com.cydavan.modules.LogWrapper;
import com.cydavan.modules.doubledownbridge.DoubledownBridge;
import com.cydavan.modules.utils.StringUtils;
import com.google.gson.Gson;

import java.util.Map;

public class AndroidWebViewWrapper extends WebViewWrapper {

    private final String TAG="AndroidWebViewWrapper";
    private WebView mainWebView;
    /**
     * URL last passed to loadUrl; refresh reloads this, not the WebView's current URL.
     */
    private String mCurUrl;
    /**
     * Name under which the clipboard bridge object appears to page JavaScript on the window
     * object.
     */
    private static final String NATIVE_CLIPBOARD =  "AndroidNativeClipboard";
    private AndroidWebAppInterface androidWebAppInterface;

    /**
     * Retry budget for main-frame load errors per loadUrl call. With a budget of 3, errors at
     * counts 0, 1 and 2 each reload the page. The fourth error shows the connectionFailed overlay
     * instead.
     */
    static final int MAX_REFCOUNT = 3;
    /**
     * Refreshes since the last loadUrl; only loadUrl resets it to 0.
     */
    int mRefCnt = 0;

    public AndroidWebViewWrapper(Context context) {
        super(context);
        // Only this constructor-built WebView gets the retrying WebViewClient below; setView
        // installs a view without it.
        mainWebView = new WebView(context);
        mainWebView.setWebViewClient(new WebViewClient() {
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

            }

            // Returning false leaves the render-process loss unhandled, and the platform then
            // kills the app process.
            public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
                Log.d(TAG, "CrashYN : " + detail.didCrash());
                return false;
            }

            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                return super.shouldInterceptRequest(view, request);
            }

            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // false lets this WebView load every navigation itself instead of handing it to
                // another app.
                return false;
            }

            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                try {
                    Log.d(TAG, "onReceivedError: " + error.getDescription().toString() + " error code = " + error.getErrorCode());
                    // -1 is WebViewClient.ERROR_UNKNOWN; such failures on requests that carry a
                    // non-blank Range header are dropped without a retry.
                    if ((error.getErrorCode()) == -1 && request != null) {
                        if (request != null && request.getRequestHeaders() != null && !StringUtils.isBlank(request.getRequestHeaders().get("Range")) && request.getRequestHeaders().get("Range").length() > 0) {
                            return;
                        }
                    }

                    // Sub-resource failures never trigger a reload; only main-frame errors and
                    // errors reported with a null request fall through.
                    if (request != null && !request.isForMainFrame()) {
                        return;
                    }

                    // attempt refresh if less than MAX_REFCOUNT
                    if (mRefCnt < MAX_REFCOUNT) {
                        refresh();
                        // Besides the local count, a shared count in the bridge's casino data
                        // grows by one; internalInit clears the HTTP cache once that count reaches
                        // 10.
                        DoubledownBridge.getInstance().getCasinoData().increaseWebviewRefCount();
                    } else {
                        // Once the budget is spent, the bridge is asked to show its
                        // connectionFailed overlay and no further reload happens until the next
                        // loadUrl.
                        DoubledownBridge.getInstance().updateOverlay("connectionFailed", true);
                    }
                } catch (Exception err) {
                    // Exceptions are logged and swallowed so they never escape the WebView
                    // callback.
                    Log.d(TAG, err.getMessage());
                }
            }
        });
    }

    @Override
    public void init(Activity activity, Context context) {
        // super.init must run first, because internalInit reads the inherited context field when
        // it creates the clipboard bridge.
        super.init(activity, context);
        internalInit();
    }

    @Override
    public void loadUrl(String urlString) {
        // A new load gets a fresh retry budget.
        mRefCnt = 0;
        mCurUrl = urlString;
        // The current activity must be a MainActivity; the cast on the next line throws otherwise.
        mainWebView.loadUrl(mCurUrl);
        ((MainActivity) MainApplication.getActivity()).hideSoftKey();
    }

    /**
     * Reloads mCurUrl and uses up one retry; the error handler checks the budget before calling
     * this.
     */
    void refresh() {
        mRefCnt++;
        mainWebView.loadUrl(mCurUrl);
        ((MainActivity) MainApplication.getActivity()).hideSoftKey();
    }

    @Override
    public void loadJavascript(String jsPath) {
        // jsPath goes unchanged to WebView.loadUrl, so it is handled as a URL, not read as a file.
        mainWebView.loadUrl(jsPath);
    }

    @Override
    public void evaluateJavascript(String script) {
        // Scripts sent before the page has a URL are dropped, not queued; the null callback
        // discards any return value.
        if (mainWebView !=null && mainWebView.getUrl() != null){
            mainWebView.evaluateJavascript(script, null);
        }
    }

    @Override
    public void setAlertReceiver(AlertReceiver receiver) {
        // This replaces whichever chrome client is current, including the DDWebChromeClient from
        // internalInit, and a later internalInit run by init or setView replaces it in turn. While
        // it is active, alerts go only to the receiver and are confirmed without a dialog.
        // confirm() and prompt() get default handling.
        mainWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final android.webkit.JsResult result)
            {
                receiver.onAlert(url, message);
                result.confirm();
                return true;
            }
        });
    }

    @Override
    public void reload() {
        Log.d(TAG, "reloading");
    }

    @Override
    public void onPause() {
        // pauseTimers pauses JavaScript timers for every WebView in the process, while onPause
        // affects only this view.
        mainWebView.pauseTimers();
        mainWebView.onPause();
    }

    @Override
    public void onResume() {
        mainWebView.resumeTimers();
        mainWebView.onResume();
    }

    @Override
    public void onDestroy() {
        // nothing to do
    }

    @Override
    public View getView() {
        return mainWebView;
    }

    @Override
    public void setView(View view) {
        // The cast throws for any view that is not a WebView. internalInit reapplies settings, the
        // chrome client and the clipboard bridge to the new view. removeAllViews then drops any
        // children of this wrapper layout.
        mainWebView = (WebView) view;
        internalInit();
        removeAllViews();
    }

    @Override
    public void postMessage(String eventName, String jsonData) {
        try {
            // eventName is wrapped in double quotes unescaped, so it must not contain one, and
            // jsonData is pasted as a raw expression. For example, ("login", {"ok":true}) runs
            // DD.Controller.sendEvent("login", {"ok":true}).
            String script = "DD.Controller.sendEvent(\""+eventName+"\", "+jsonData+")";
            runJSScript(script);
        } catch (Exception e) {
            Log.d(TAG, "Exception ::: "+e.toString());
        }
    }

    @Override
    public void postMessage(String eventName, Map<String, Object> map) {
        try {
            Gson gson = new Gson();
            // Gson turns the map into a JSON object literal that is inlined as the second
            // argument; a null map becomes the literal null.
            String jsonString = gson.toJson(map);

            String script = "DD.Controller.sendEvent(\""+eventName+"\", "+jsonString+")";
            runJSScript(script);
        } catch (Exception e) {
            Log.d(TAG, "Exception ::: "+e.toString());
        }
    }

    @Override
    public void runJSScript(String script) {
        // Posting to the main looper lets any thread call this, since WebView must be driven from
        // the UI thread. The script runs later, not before this method returns.
        new Handler(Looper.getMainLooper()).post(() -> {
            evaluateJavascript(script);
        });
    }

    private void internalInit() {

        mainWebView.setPadding( 0, 0, 0, 0);
        // 100 gives a 100 percent initial scale; with zoom disabled and textZoom at 100 below, the
        // layout does not follow user zoom.
        mainWebView.setInitialScale(100);

        // clear the webview cache once the refresh count reaches 10
        if(DoubledownBridge.getInstance().getCasinoData().getWebviewRefCount() >= 10){
            DoubledownBridge.getInstance().getCasinoData().clearWebviewRefCount();
            // clearCache(true) also deletes disk-cached files. Because the count is reset, the
            // next clear needs another 10 refreshes.
            mainWebView.clearCache(true);
        }

        mainWebView.setBackgroundColor(Color.TRANSPARENT);
        // This resource replaces the transparent colour set just above, so the bridge's background
        // shows until the page paints over it.
        mainWebView.setBackgroundResource(DoubledownBridge.getInstance().getBackgroundResourceID());

        WebSettings webSettings = mainWebView.getSettings();
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setAllowFileAccess(false);
        // LOAD_NO_CACHE sends every load to the network, unlike SubWebView, which uses
        // LOAD_DEFAULT.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setBlockNetworkImage(false);
        webSettings.setBlockNetworkLoads(false);
        webSettings.setDomStorageEnabled(true);
        webSettings.setTextZoom(100);

        try {
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            // Mixed content is refused, so an HTTPS page cannot load HTTP resources.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
            // Third-party cookie acceptance is set per WebView, so it is applied to each
            // mainWebView; a failure is sent to LogWrapper and does not abort the rest of the
            // setup.
            cookieManager.setAcceptThirdPartyCookies(mainWebView, true);
        }
        catch (Exception ex) {
            LogWrapper.getInstance().sendCrashlytics(ex);
        }
        if (BuildConfigHelper.isEnableTestView()) {
            // Remote debugging is a process-wide static switch, turned on only when
            // BuildConfigHelper enables the test view.
            WebView.setWebContentsDebuggingEnabled(true);
        }

        mainWebView.setWebChromeClient(new DDWebChromeClient() );

        initNativeClipboard();
    }

    public void initNativeClipboard() {
        // Uses the context stored by init. Each internalInit creates a new bridge object, which
        // pages loaded afterwards can see.
        androidWebAppInterface = new AndroidWebAppInterface(context);
        mainWebView.addJavascriptInterface(androidWebAppInterface, NATIVE_CLIPBOARD);
    }

    @Override
    public void copyClipboard(String data) {
        // Does nothing until initNativeClipboard has run through init or setView.
        if(androidWebAppInterface != null){
            androidWebAppInterface.copyToClipboard(data);
        }
    }

    @Override
    public String getUrl() {
        // This is the WebView's live URL, which can differ from mCurUrl after redirects and is
        // null before any load.
        return mainWebView.getUrl();
    }

    @Override
    public View getRelatedView() {
        return getView();
    }

    /**
     * Chrome client installed by internalInit: alert text is forwarded to the bridge, while
     * confirm and prompt dialogs are suppressed.
     */
    class DDWebChromeClient extends WebChromeClient{
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result)
        {
            // The default WebChromeClient returns false, so the WebView still shows its own alert
            // dialog; the bridge receives the message either way.
            boolean isAlert = super.onJsAlert(view, url, message, result);
            DoubledownBridge.getInstance().handleWebviewMessage(message);
            return isAlert;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            // Cancelling answers confirm() with false and prompt() with null without showing any
            // UI; returning true tells the WebView the dialog was handled.
            result.cancel();
            return true;
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            result.cancel();
            return true;
        }
    }
}
