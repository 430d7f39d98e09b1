/*
 * Wraps a Crosswalk XWalkView behind the WebViewWrapper interface. The constructors create the
 * view and configure it in internalInit, and two of them also register the wrapper with the
 * DoubledownBridge singleton. JavaScript dialogs raised by the page are forwarded to
 * DoubledownBridge as messages, and load errors go to the parent's handleError. In the other
 * direction, postMessage builds a DD.Controller.sendEvent call, and runJSScript posts it to the
 * main thread for evaluation. Several methods check for a null webView, which the context-only
 * constructor leaves behind when XWalkView creation throws.
 */
package com.cydavan.modules.ddwebview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.cydavan.MainActivity;
import com.cydavan.MainApplication;
import com.cydavan.modules.doubledownbridge.DoubledownBridge;
import com.google.gson.Gson;

import java.util.Map;

import org.xwalk.core.XWalkJavascriptResult;
import org.xwalk.core.XWalkResourceClient;
import org.xwalk.core.XWalkSettings;
import org.xwalk.core.XWalkUIClient;
import org.xwalk.core.XWalkView;

public class XWalkWebViewWrapper extends WebViewWrapper {
    private static final String TAG = "XWalkWebViewWrapper";

    private XWalkView webView;

    public XWalkWebViewWrapper(Context context, AttributeSet attrs) {
        super( context, attrs );
        this.webView = new XWalkView( context, attrs );
        // Registration happens before internalInit, so the bridge already holds this wrapper while
        // the settings are still being applied.
        DoubledownBridge.getInstance().setWebview( this );
        internalInit();
    }

    public XWalkWebViewWrapper(Context context) {
        super( context );

        // If XWalkView creation throws, the constructor returns early, and the wrapper is neither
        // registered nor initialised and keeps a null webView.
        try {
            this.webView = new XWalkView(context);
        } catch (Exception e) {
            Log.e(TAG, "failed to create XWalkWebView " + e.getMessage());
            return;
        }

        DoubledownBridge.getInstance().setWebview( this );
        internalInit();
    }

    /**
     * This constructor does not call DoubledownBridge.setWebview, unlike the other two.
     */
    public XWalkWebViewWrapper(Context context, AttributeSet attrs, int defStyle) {
        super( context, attrs, defStyle );

        this.webView = new XWalkView( context, attrs );
        internalInit();
    }

    private void internalInit() {
        XWalkSettings settings = this.webView.getSettings();

        // Fixes the page at scale 1 with no wide viewport, and below turns off caching and all
        // zoom, so every load fetches fresh content at a fixed size.
        settings.setUseWideViewPort(false);
        settings.setInitialPageScale(1);

        settings.setCacheMode( XWalkSettings.LOAD_NO_CACHE );
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);

        settings.setSupportQuirksMode(false);
        settings.setSupportMultipleWindows(false);
        settings.setSupportSpatialNavigation(false);

        this.webView.setBackgroundColor( 0xFF000000 );
        // Both clients read the view through getView(), so webView must be assigned before
        // internalInit runs.
        this.webView.setUIClient(new DDUIClient(this));
        this.webView.setResourceClient(new DDResourceClient(this));

        this.webView.setLayerType( View.LAYER_TYPE_HARDWARE, null );
        this.webView.setInitialScale(100);

        // Detaches the XWalkView and any other children from this wrapper layout; any exception is
        // logged and swallowed.
        cleanupViews();
    }

    private void cleanupViews() {
        try {
            removeView( this.webView );
            removeAllViews();
            removeAllViewsInLayout();
        } catch(Exception e) {
            Log.w(TAG, "failed to cleanupViews " + e.getMessage());
        }
    }

    @Override
    public void loadUrl(String url) {
        if( this.webView != null ) {
            // hideSoftKey runs even when webView is null, and the cast requires the current
            // activity to be a MainActivity.
            this.webView.loadUrl( url );
        }
        ((MainActivity)MainApplication.getActivity()).hideSoftKey();
    }

    @Override
    public void loadJavascript(String js) {
        // The script is passed to loadUrl unchanged, unlike runJSScript, which goes through
        // evaluateJavascript.
        if( this.webView != null ) this.webView.loadUrl( js );
    }

    @Override
    public void reload(){
        Log.d( TAG, "reloading" );
        if( this.webView != null ) this.webView.reload( XWalkView.RELOAD_NORMAL );
    }

    @Override
    public void onPause() {
        if( this.webView != null ) {
            this.webView.pauseTimers();
        }
    }

    @Override
    public void onResume() {
        if( this.webView != null ) {
            this.webView.resumeTimers();
        }
    }

    @Override
    public void onDestroy() {

        // Timers are paused before the view is detached.
        if( this.webView != null ) this.webView.pauseTimers( );

        cleanupViews();
    }

    @Override
    public View getView() {
        return this.webView;
    }

    @Override
    public void setView( View webView ) {
        // Any view that is not an XWalkView throws ClassCastException here.
        this.webView = (XWalkView) webView;
        cleanupViews();
    }

    @Override
    public void setAlertReceiver(AlertReceiver alertReceiver) {
    }

    @Override
    public void postMessage(String topic, String message) {
        try {

            // The message is inserted unquoted, so it must already be a JavaScript expression; for
            // example, topic "login" and message {"ok":true} give DD.Controller.sendEvent("login",
            // {"ok":true}).
            runJSScript( "DD.Controller.sendEvent(\"" + topic + "\", " + message + ")" );

        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void postMessage(String topic, Map<String, Object> message) {
        try {

            Gson gson = new Gson();
            // Gson turns the map into a JSON object literal; for example, {amount=5} becomes
            // {"amount":5}, which then becomes the event argument.
            String argsJson = gson.toJson( message );
            runJSScript("DD.Controller.sendEvent(\"" + topic + "\", " + argsJson + ")");

        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void runJSScript(final String script) {
        // Evaluation is posted to the main looper, so this can be called from any thread; it
        // returns before the script runs, and errors during evaluation are not caught by
        // postMessage's try block.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                evaluateJavascript(script);
            }
        });
    }

    @Override
    public void evaluateJavascript( String jsEncoded ) {
        // The result callback is null, so any value the script returns is discarded.
        this.webView.evaluateJavascript( jsEncoded, null );
    }

    @Override
    public String getUrl() {
        return this.webView.getUrl();
    }

    @Override
    public void copyClipboard(String data) {
        // A new AndroidWebAppInterface is created for each copy.
        new AndroidWebAppInterface(getContext()).copyToClipboard(data);
    }

    @Override
    public View getRelatedView() {
        return getView();
    }

    private class DDUIClient extends XWalkUIClient {
        public DDUIClient(WebViewWrapper xWalkView) {
            // The client binds to the wrapper's current view at construction time, so a later
            // setView does not rebind it.
            super((XWalkView)(xWalkView.getView()));
        }

        @Override
        public boolean onJavascriptModalDialog(XWalkView view, JavascriptMessageType type, String url, String message, String defaultValue, XWalkJavascriptResult result) {
            // Every alert, confirm or prompt message goes to the bridge regardless of its type,
            // and the dialog is confirmed at once, so the page never shows it and returning true
            // marks it handled.
            DoubledownBridge.getInstance().handleWebviewMessage( message );
            result.confirm();
            return true;
        }
    }

    private class DDResourceClient extends XWalkResourceClient {

        public DDResourceClient(WebViewWrapper xWalkView) {
            super((XWalkView)(xWalkView.getView()));
        }

        /**
         * The error description is sent to the view's parent, which must be a WebViewWrapper for
         * the cast to succeed.
         */
        @Override
        public void onReceivedLoadError(XWalkView view, int errorCode, String description, String failingUrl) {
            ((WebViewWrapper) view.getParent()).handleError( description );
        }
    }
}
