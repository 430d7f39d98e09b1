/*
 * Registers a message listener for JavaScript on a WebView through the WebView provider's boundary
 * interface. The caller's callback is stored on an InfoPanel, which is wrapped in
 * ListenerAdapter.Wrapper and registered under the given object name and origin rules.
 */
package app.webmessage;

import android.net.Uri;
import android.webkit.WebView;

import androidx.annotation.NonNull;

import java.lang.reflect.InvocationTargetException;
import java.util.Set;

import org.chromium.support_lib_boundary.WebViewProviderBoundaryInterface;
import org.json.JSONException;

import boundary.ListenerAdapter;
import webview.compat.HasRewardedListener;
import webview.compat.InfoPanel;
import webview.compat.WebViewProviderLoader;

public final class WebMessageBridge {
	public static final int mode = 0;

	static {
		Uri.parse("*");
		Uri.parse("");
	}

	public static void attachListener(@NonNull WebView webView, @NonNull String jsObjectName,
			@NonNull Set<String> allowedOriginRules, @NonNull MessageCallback callback) {
		// Throws the exception HasRewardedListener supplies when the installed WebView cannot take
		// message listeners, before any provider object is created.
		if (!HasRewardedListener.webMessageListener.isSupportedByWebView()) {
			throw HasRewardedListener.unsupportedOperationException();
		}
		final WebViewProviderBoundaryInterface boundaryInterface =
				WebViewProviderLoader.ProviderHolder.factory.createWebView(webView);
		final String[] rules = allowedOriginRules.toArray(new String[0]);
		InfoPanel listener = new InfoPanel();
		listener.callback = callback;
		boundaryInterface.addWebMessageListener(jsObjectName, rules, new ListenerAdapter.Wrapper(listener));
	}

	/**
	 * Receives each posted message with its origin, whether it came from the main frame, and a
	 * proxy for replying.
	 */
	public interface MessageCallback {
		void onPostMessage(@NonNull WebView view, @NonNull MessagePayload message, @NonNull Uri sourceOrigin,
				boolean isMainFrame, @NonNull ReplyProxy replyProxy)
				throws IllegalAccessException, InvocationTargetException, JSONException;
	}

	public static interface Marker {

	}
}
