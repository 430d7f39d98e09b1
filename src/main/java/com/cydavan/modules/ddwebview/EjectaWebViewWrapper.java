/*
 * Adapts EjectaWebView, whose work happens in native code, to the WebViewWrapper API. It can also
 * lay a real WebView over the whole window. Most calls pass straight to the EjectaWebView, while
 * postMessage goes to the overlay, when one exists, and then to the main view. openWithSubWebView
 * creates the overlay on the UI thread or reloads the existing one, and destroySubWebView detaches
 * and destroys it. The clipboard helper is created in the constructor, so copyClipboard works
 * without init.
 */
package com.cydavan.modules.ddwebview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.cydavan.BuildConfigHelper;
import com.cydavan.MainApplication;
import com.cydavan.ejecta.EjectaGLSurfaceView;
import com.cydavan.modules.LogWrapper;
import com.cydavan.modules.doubledownbridge.DoubledownBridge;
import com.cydavan.modules.utils.RenderTypeHelper;
import com.google.gson.Gson;

import java.util.Map;

public class EjectaWebViewWrapper extends WebViewWrapper {

    private static final String TAG = "EjectaWebViewWrapper";
    private EjectaWebView mainView;
    /**
     * Held only for callers of getGLView and setGLView.
     */
    private EjectaGLSurfaceView glView;
    /**
     * Full-window WebView overlay, null when none is open; set inside the UI-thread task of
     * openWithSubWebView and cleared at once by destroySubWebView.
     */
    private SubWebView subWebView;

    private AndroidWebAppInterface androidWebAppInterface;

    public EjectaGLSurfaceView getGLView() {
        return glView;
    }

    public void setGLView(EjectaGLSurfaceView view) {
        glView = view;
    }

    public EjectaWebViewWrapper(Context context) {
        super(context);
        Log.d(TAG, "EjectaWebViewWrapper constructor called");
        mainView = new EjectaWebView(context);

        // The helper is only used by copyClipboard; no page JavaScript can reach it from this
        // wrapper.
        initNativeClipboard(context);
    }

    @Override
    public void loadUrl(String urlString) {
        Log.d(TAG, "EjectaWebViewWrapper:loadUrl called");
        mainView.loadUrl(urlString);
    }

    @Override
    public void loadJavascript(String jsPath) {
        mainView.loadJavascript(jsPath);
    }

    @Override
    public void evaluateJavascript(String script) {
        Log.d(TAG, "EjectaWebViewWrapper:evaluateJavascript called");
        mainView.evaluateJavascript(script);
    }

    @Override
    public void setAlertReceiver(AlertReceiver receiver) {
        // The receiver is ignored; only the log line runs.
        Log.d(TAG, "EjectaWebViewWrapper:setAlertReceiver called");
    }

    @Override
    public void reload() {
        Log.d(TAG, "EjectaWebViewWrapper:reload called");
        mainView.reload();
    }

    @Override
    public void onPause() {
        Log.d(TAG, "EjectaWebViewWrapper:onPause called");
        mainView.onPause();
    }

    @Override
    public void onResume() {
        Log.d(TAG, "EjectaWebViewWrapper:onResume called");
        mainView.onResume();
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "EjectaWebViewWrapper:onDestroy called");
        mainView.onDestroy();
    }

    @Override
    public View getView() {
        Log.d(TAG, "EjectaWebViewWrapper:getView called");
        return mainView;
    }

    @Override
    public void setView(View view) {
        Log.d(TAG, "EjectaWebViewWrapper:setView called");
        // Throws unless view is an EjectaWebView; unlike the Android wrapper, no setup is run
        // again.
        mainView = (EjectaWebView) view;
    }

    @Override
    public void postMessage(String eventName, String jsonData) {
        try {
            // Both deliveries are posted to the main looper, the overlay's first, so the event
            // reaches both pages in that order.
            if (subWebView != null){
                subWebView.postMessage(eventName, jsonData);
            }

            // eventName must not contain a double quote; jsonData is inserted as a raw JavaScript
            // expression.
            String script = "DD.Controller.sendEvent(\"" + eventName + "\", " + jsonData + ")";
            runJSScript(script);
        } catch (Exception e) {
            Log.d(TAG, "Exception ::: " + e.toString());
        }
    }

    public void postMessage(String eventName, Map<String, Object> map) {
        try {
            Gson gson = new Gson();
            // The map is serialised once, and the same JSON string goes to both targets.
            String jsonString = gson.toJson(map);

            if (subWebView != null){
                subWebView.postMessage(eventName, jsonString);
            }

            String script = "DD.Controller.sendEvent(\"" + eventName + "\", " + jsonString + ")";
            runJSScript(script);
        } catch (Exception e) {
            Log.d(TAG, "Exception ::: " + e.toString());
        }
    }

    @Override
    public void runJSScript(String script){
        // Deferred to the main thread, where EjectaWebView hands the script to native code;
        // nothing runs when there is no current activity.
        new Handler(Looper.getMainLooper()).post(() -> {
            evaluateJavascript(script);
        });
    }

    @Override
    public String getUrl() {
        return mainView.getUrl();
    }

    @Override
    public View getRelatedView() {
        // An open overlay is returned; otherwise the window's root view is returned.
        if(getSubWebView() != null){
            return getSubWebView();
        }

        return MainApplication.getActivity().getWindow().getDecorView().getRootView();
    }

    public SubWebView getSubWebView() {
        return subWebView;
    }

    public String getSubWebViewUrl() {
        // null when no overlay exists; otherwise the overlay's live URL, which can be null before
        // its first load.
        return subWebView != null ? subWebView.getUrl() : null;
    }

    public void initNativeClipboard(Context context) {
        androidWebAppInterface = new AndroidWebAppInterface(context);
    }

    @Override
    public void copyClipboard(String data) {
        if(androidWebAppInterface != null){
            androidWebAppInterface.copyToClipboard(data);
        }
    }

    public void openWithSubWebView(String url) {
        // An existing sub view is reused, with the same Ejecta2 suffix as when it is created.
        if (subWebView != null) {

            // The suffix is appended with an ampersand, so url should already carry a query
            // string: page?id=7 becomes page?id=7&Ejecta2=true.
            subWebView.loadUrl(RenderTypeHelper.isEjecta2() ? url + "&Ejecta2=true" : url);
        } else {

            try {
                // runOnUiThread runs the task at once when called on the UI thread and posts it
                // otherwise. subWebView stays null until the task runs, so until then postMessage
                // skips the overlay.
                MainApplication.getActivity().runOnUiThread(() -> {
                    subWebView = new SubWebView(MainApplication.getActivity());
                    ViewGroup rootView = (ViewGroup) MainApplication.getActivity().getWindow().getDecorView();
                    // Added last to the decor view at full size, so it is drawn above everything
                    // already in the window.
                    rootView.addView(subWebView, new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT
                    ));

                    String targetUrl = url;

                    if(RenderTypeHelper.isEjecta2()) targetUrl = targetUrl + "&Ejecta2=true";

                    subWebView.loadUrl(targetUrl);
                });
            }
            catch (Exception ex) {
                // This catch covers only the runOnUiThread call; the task body runs separately and
                // has no handler of its own.
                LogWrapper.getInstance().sendAWSKinesisFireHose(ex, "EjectaWebViewWrapper.openWithSubWebView");
            }
        }
    }


    public void destroySubWebView() {
        if (subWebView == null) {
            return;
        }

        final SubWebView subWebViewCopy = subWebView;
        // The field is cleared before the UI-thread removal, so later postMessage, getRelatedView
        // and openWithSubWebView calls stop using the old overlay at once. The task works from the
        // local copy.
        subWebView= null;

        try {
            MainApplication.getActivity().runOnUiThread(() -> {
                try {
                    ViewGroup rootView = (ViewGroup) MainApplication.getActivity().getWindow().getDecorView();
                    rootView.removeView(subWebViewCopy);
                    // destroy comes after removeView, because WebView expects to be detached from
                    // the view hierarchy before it is destroyed.
                    subWebViewCopy.destroy();
                }
                catch (Exception ex) {
                    LogWrapper.getInstance().sendAWSKinesisFireHose(ex, "EjectaWebViewWrapper.destroySubWebView");
                }
            });

        } catch (Exception ex) {
            LogWrapper.getInstance().sendAWSKinesisFireHose(ex, "EjectaWebViewWrapper.destroySubWebView");

        }
    }


    /**
     * Overlay WebView set up much like AndroidWebViewWrapper's view, but with normal caching, a
     * Drawable background from the bridge when one exists, and alerts that are confirmed silently
     * after their text is forwarded.
     */
    public class SubWebView extends WebView {

        public SubWebView(Context context) {
            super(context);
            init();
        }

        private void init() {
            this.setPadding( 0, 0, 0, 0);
            this.setInitialScale(100);

            this.setBackgroundColor(Color.TRANSPARENT);

            // A Drawable from the bridge takes priority; the resource ID is used only when it is
            // null.
            Drawable bg = DoubledownBridge.getInstance().getBackground();
            if(bg != null){
                this.setBackground(bg);
            }
            else{
                this.setBackgroundResource(DoubledownBridge.getInstance().getBackgroundResourceID());
            }

            WebSettings webSettings = this.getSettings();
            webSettings.setUseWideViewPort(true);
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setSupportZoom(false);
            webSettings.setJavaScriptEnabled(true);
            webSettings.setAllowContentAccess(true);
            webSettings.setAllowFileAccess(false);
            // LOAD_DEFAULT uses the HTTP cache normally, unlike the LOAD_NO_CACHE of the Android
            // wrapper.
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
            webSettings.setBlockNetworkImage(false);
            webSettings.setBlockNetworkLoads(false);
            webSettings.setDomStorageEnabled(true);
            webSettings.setTextZoom(100);

            try {
                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.setAcceptCookie(true);
                webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
                cookieManager.setAcceptThirdPartyCookies(this, true);
            }
            catch (Exception ex) {
                LogWrapper.getInstance().sendCrashlytics(ex);
            }
            if (BuildConfigHelper.isEnableTestView()) {
                WebView.setWebContentsDebuggingEnabled(true);
            }

            this.setWebChromeClient(new WebChromeClient(){
                @Override
                public boolean onJsAlert(WebView view, String url, String message, JsResult result)
                {
                    // Forwards the text and confirms the alert without a dialog; returning true
                    // marks it handled, so the page's alert() returns at once.
                    DoubledownBridge.getInstance().handleWebviewMessage(message);
                    result.confirm();
                    return true;
                }
            } );

        }

        public void postMessage(String eventName, String jsonData) {
            try {
                // Same script shape as the wrapper's postMessage, run against this overlay page.
                String script = "DD.Controller.sendEvent(\"" + eventName + "\", " + jsonData + ")";
                runScript(script);
            } catch (Exception e) {
                Log.d(TAG, "Exception ::: " + e.toString());
            }
        }

        private void runScript(String script){
            new Handler(Looper.getMainLooper()).post(() -> {
                // super.evaluateJavascript calls WebView's own method on the main thread, with no
                // check for a loaded URL, unlike AndroidWebViewWrapper.
                super.evaluateJavascript(script, null);
            });
        }
    }

}
