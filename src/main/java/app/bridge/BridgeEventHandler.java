/*
 * Turns login outcomes from the login flow into actions on the bridge passed at construction. An
 * error marks the connection as failed. Auth-required phases either reset the web view state or
 * open a login page on the main thread. Success records the purchase base URL and flushes pending
 * local notifications.
 */
package app.bridge;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.cydavan.modules.login.v2.LoginSequenceState;
import com.cydavan.modules.pushnotification.LocalPushNotification;

import app.login.LoginCallback;
import app.login.LoginError;
import app.purchase.PurchaseService;
import app.status.AppStatusManager;
import app.status.ThemeLoader;
import app.webview.EjectaWebViewWrapper;
import app.webview.WebViewWrapper;

import java.util.HashMap;

public final class BridgeEventHandler implements LoginCallback {

    public final DoubledownBridge bridge;

    public BridgeEventHandler(DoubledownBridge bridge) { this.bridge = bridge; }

    @Override
    public final void onError(@NonNull LoginError error) { this.bridge.markConnectionFailed(); }

    @Override
    public final void onAuthRequired(HashMap map, @NonNull LoginSequenceState phase) {
        DoubledownBridge bridge;
        // phases are told apart by their position in the enum
        switch (phase.ordinal()) {
            // Ordinal 3 tears down the Ejecta sub web view if there is one. It marks the web view
            // and its JavaScript as not ready but keeps mobile config as fetched, then applies all
            // three flags in one applyStatus call.
            case 3:
                bridge = this.bridge;
                WebViewWrapper webView = bridge.webView;
                if (webView instanceof EjectaWebViewWrapper) {
                    ((EjectaWebViewWrapper) webView).destroySubWebView();
                }
                AppStatusManager state = ((ThemeLoader) bridge.managers.get("OverlayManager")).state;
                state.flags.put("webViewReady", "false");
                state.flags.put("webViewJavascriptInitialized", "false");
                state.flags.put("mobileConfigFetched", "true");
                state.applyStatus();
                break;
            // Ordinals 4 and 5 both open the page named by the "url" entry and pass "authAs" with
            // it; any other ordinal does nothing.
            case 4:
            case 5:
                String authAs = (String) map.get("authAs");
                String url = (String) map.get("url");
                // The map values are read on the calling thread, and only the page load is posted
                // to the main looper.
                new Handler(Looper.getMainLooper()).post(() -> this.bridge.openUrlPage(url, authAs));
                break;
        }
    }

    @Override
    public final void onSuccess(String baseUrl) {
        // A null base URL leaves the earlier PurchaseService.baseUrl in place.
        if (baseUrl != null) {
            PurchaseService.baseUrl = baseUrl;
        }
        LocalPushNotification.remainPendingsToAsyncStorage();
    }
}
