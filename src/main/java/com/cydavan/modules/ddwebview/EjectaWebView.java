/*
 * Stands in for a web view by forwarding page loads, script runs and reloads to native methods on
 * MainActivity; it draws nothing itself. loadUrl waits on a background executor for the activity's
 * native-initialized signal before loading, and keeps the URL for getUrl. Page messages go to the
 * bridge's dispatchMessage, and postJSAlert first shows or hides the main view.
 */
package com.cydavan.modules.ddwebview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.cydavan.MainActivity;
import com.cydavan.MainApplication;
import com.cydavan.modules.datamodules.Arguments;
import app.bridge.DoubledownBridge;
import com.cydavan.modules.utils.ConcurrencyUtils;

public class EjectaWebView extends View {
    private final String TAG="EjectaWebView";
    private String mUrl;

    /**
     * Only the one-argument constructor keeps the context; the two attribute-set constructors
     * store null, which makes reload do nothing.
     */
    Context mContext;
    public EjectaWebView(Context context) {
        super(context);
        mContext = context;
    }

    public EjectaWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = null;

    }

    public EjectaWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = null;
    }

    public void loadUrl(String url) {
        try {
            final MainActivity ma = (MainActivity) MainApplication.getActivity();
            if (ma != null)
            {
                // This could block, don't run on the UI thread
                ConcurrencyUtils.getInstance().execute(() -> {
                    try {
                        // await blocks this worker thread until native setup has signalled, so
                        // loads requested early are delayed, not lost.
                        ma.getNativeInitializedSignal().await();

                        ma.nativeLoadUrl(url);
                    } catch (Exception e) {
                        Log.d(TAG, "Exception execute ConcurrencyUtils::: "+e.toString());
                    }
                });
            }
            // Recorded even when there is no activity and nothing was loaded.
            mUrl = url; // set this URL
        } catch (Exception e) {
            Log.d(TAG, "Exception loadUrl ::: "+e.toString());
        }
    }

    public void loadJavascript(String jsPath) {
        final MainActivity ma = (MainActivity) MainApplication.getActivity();
        if (ma != null)
        {
            ma.loadJavaScriptFile(jsPath);
        }
    }

    public void evaluateJavascript(String script) {
        final MainActivity ma = (MainActivity) MainApplication.getActivity();
        if (ma != null)
        {
            ma.nativeEvaluateJavaScript(script);
        }
    }

    public void setAlertReceiver(AlertReceiver receiver) {
    }

    public void reload() {
        // Uses the constructor's context rather than the current activity, so that context must be
        // a MainActivity or the cast throws.
        final MainActivity ma = (MainActivity) mContext;
        if (ma != null)
        {
            // reload in native code
            ma.nativeReload();
        }
    }

    public void onPause() {
        // nothing to do
    }

    public void onResume() {
        // nothing to do
    }

    public void onDestroy() {
        // nothing to do
    }

    public void handleMessage(String message) {
        Arguments.createMap().putString("message", message);
        DoubledownBridge.getInstance().dispatchMessage(message);
    }

    static public void postJSAlert(final String message) {
        final MainActivity ma = (MainActivity) MainApplication.getActivity();
        // Runs on the UI thread and expects the current activity to be a non-null MainActivity.
        // The two checks are independent substring matches, so a message containing both words,
        // such as "readyToShow then reload", shows and then hides the main view. The message is
        // dispatched in every case.
        ma.runOnUiThread(() -> {
            Arguments.createMap().putString("message", message);
            if (message.contains("readyToShow"))
            {
                ma.showMainView();
            }
            if (message.contains("reload"))
            {
                ma.hideMainView();
            }
            DoubledownBridge.getInstance().dispatchMessage(message);
        });
    }

    public String getUrl() {
        return mUrl;
    }

}
