/*
 * Defines the page-host API the app calls, as an abstract FrameLayout with one subclass driving an
 * Android WebView and another forwarding to native Ejecta code. init stores the activity and
 * context for subclasses to use later; AndroidWebViewWrapper reads the context when it sets up its
 * clipboard bridge. getWebviewVersion reports the installed WebView provider's version without
 * needing any instance.
 */
package com.cydavan.modules.ddwebview;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import java.util.Map;

public abstract class WebViewWrapper extends FrameLayout {
    private final static String TAG = "WebViewWrapper";

    /**
     * Both fields stay null until init runs; no constructor sets them.
     */
    protected Activity activity;
    protected Context context;

    protected WebViewWrapper(Context context) {
        super(context);
    }

    protected WebViewWrapper(Context context, AttributeSet attrs) {

        super(context, attrs);
    }

    protected WebViewWrapper(Context context, AttributeSet attrs, int defStyleAttr) {

        super(context, attrs, defStyleAttr);
    }

    /**
     * Separate from construction, so a wrapper made by a factory has no activity or context until
     * this is called.
     */
    public void init(Activity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    /**
     * Returns the current WebView provider package's versionName, or null when no provider is
     * found or the lookup throws an Exception.
     */
    public static String getWebviewVersion() {
        try {
            PackageInfo webViewPackage = WebView.getCurrentWebViewPackage();
            if (webViewPackage != null) {
                return webViewPackage.versionName;
            }
        } catch (Exception e) {
            Log.d(TAG, "Exception getWebviewVersion :: " + e.toString());
        }
        return null;
    }

    public abstract void loadUrl(String urlString);
    public abstract void loadJavascript(String jsPath);
    public abstract void evaluateJavascript(String script);
    public abstract void setAlertReceiver(final AlertReceiver receiver);
    public abstract void reload();
    public abstract void onPause();
    public abstract void onResume();
    public abstract void onDestroy();
    public abstract View getView();
    public abstract void setView(final View view);
    public abstract void postMessage(String eventName, String jsonData);
    public abstract void postMessage(String eventName, Map<String, Object> map);
    public abstract void runJSScript(String script);
    public abstract void copyClipboard(String data);
    public abstract String getUrl();
    public abstract View getRelatedView();
}
