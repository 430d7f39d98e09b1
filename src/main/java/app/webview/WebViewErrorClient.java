/*
 * Retries failed main-frame loads of a SystemWebViewWrapper. On an error that counts, it reloads
 * the wrapper's pendingUrl up to three times, tracked in the wrapper's reloadCount. Each reload
 * also bumps the stored "webviewRefCnt" counter, which initWebView uses to decide when to clear
 * the cache. Once the retries are used up, it logs the error and marks the bridge connection as
 * failed.
 */
package app.webview;

import android.os.Build;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.RequiresApi;

import app.bridge.DoubledownBridge;
import com.cydavan.MainActivity;
import com.cydavan.MainApplication;
import com.cydavan.modules.AppLogger;
import netutil.CommonUtils;

import java.util.Objects;

public final class WebViewErrorClient extends WebViewClient {

    public final SystemWebViewWrapper wrapper;

    public WebViewErrorClient(SystemWebViewWrapper wrapper) {
        this.wrapper = wrapper;
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        try {
            error.getDescription().toString();
            error.getErrorCode();
            Objects.toString(request.getUrl());
            // ERROR_UNKNOWN on a request carrying a non-blank Range header, as sent for partial
            // fetches, is ignored without a retry.
            if (error.getErrorCode() == ERROR_UNKNOWN && request.getRequestHeaders() != null && !CommonUtils.isBlank(request.getRequestHeaders().get("Range")) && request.getRequestHeaders().get("Range").length() > 0) {
                return;
            }
            if (!request.isForMainFrame()) {
                return;
            }
            // With retries at 0, 1 and 2 the page is reloaded, so the fourth counted error since
            // the last loadUrl reaches this branch; these reloads do not reset the count, only the
            // wrapper's loadUrl does.
            if (wrapper.reloadCount >= 3) {
                AppLogger.getInstance().logError("onReceivedError: " + error.getDescription().toString() + " error code = " + error.getErrorCode() + ", request = " + request.getUrl(), "AndroidWebviewWrapper.onReceivedError");
                DoubledownBridge.getInstance().markConnectionFailed();
                return;
            }

            wrapper.reloadCount++;
            wrapper.webView.loadUrl(wrapper.pendingUrl);
            ((MainActivity) MainApplication.getActivity()).hideSoftKey();
            try {
                String val = DoubledownBridge.getInstance().storage.reader.readString("webviewRefCnt");
                int intVal = 0;
                try {
                    if (!CommonUtils.isNullOrEmpty(val)) {
                        intVal = Integer.parseInt(val);
                    }
                } catch (Exception e) {
                    e.toString();
                }
                // A missing or non-numeric stored value restarts the count at 1.
                intVal++;
                val = Integer.toString(intVal);
                DoubledownBridge.getInstance().storage.writer.putValueAsync("webviewRefCnt", val);
            } catch (Exception e) {
                e.toString();
            }
        } catch (Exception e) {
            e.getMessage();
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // Returning false lets the WebView load every URL itself.
        return false;
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    @Override
    public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
        detail.didCrash();
        // Returning false leaves the lost render process unhandled, in which case Android ends the
        // app process.
        return false;
    }

}
