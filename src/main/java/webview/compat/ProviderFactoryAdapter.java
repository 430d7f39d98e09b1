/*
 * Implements WebViewProviderFactory over the boundary factory taken from the WebView glue.
 * Supported features are returned directly. Every object the delegate creates goes through
 * ListenerAdapter.castToBoundary with the boundary interface it is meant to be used as.
 */
package webview.compat;

import android.webkit.WebView;

import androidx.annotation.NonNull;

import org.chromium.support_lib_boundary.StaticsBoundaryInterface;
import org.chromium.support_lib_boundary.WebViewProviderBoundaryInterface;
import org.chromium.support_lib_boundary.WebViewProviderFactoryBoundaryInterface;
import org.chromium.support_lib_boundary.WebkitToCompatConverterBoundaryInterface;

import boundary.ListenerAdapter;

public final class ProviderFactoryAdapter implements WebViewProviderFactory {
    public final WebViewProviderFactoryBoundaryInterface delegate;

    public ProviderFactoryAdapter(@NonNull WebViewProviderFactoryBoundaryInterface dlg) {
        delegate = dlg;
    }

    @Override @NonNull
    public final String[] getSupportedFeatures() {
        return delegate.getSupportedFeatures();
    }

    @NonNull
    @Override
    public final WebViewProviderBoundaryInterface createWebView(@NonNull WebView webview) {
        // The delegate is asked for a new provider on every call. Nothing is cached here, unlike
        // the factory itself, which WebViewProviderLoader keeps in a static holder.
        return ListenerAdapter.castToBoundary(WebViewProviderBoundaryInterface.class, delegate.createWebView(webview));
    }

    @Override @NonNull
    public final StaticsBoundaryInterface getStatics() {
        return ListenerAdapter.castToBoundary(StaticsBoundaryInterface.class, delegate.getStatics());
    }

    @Override @NonNull
    public final WebkitToCompatConverterBoundaryInterface getWebkitToCompatConverter() {
        return ListenerAdapter.castToBoundary(WebkitToCompatConverterBoundaryInterface.class, delegate.getWebkitToCompatConverter());
    }
}
