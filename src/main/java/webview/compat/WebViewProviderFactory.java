/*
 * Declares the four operations the loader needs from a provider factory. ProviderFactoryAdapter
 * backs it with the WebView's boundary factory, and RunEnvToggleListener is used when the glue
 * class is absent.
 */
package webview.compat;

import android.webkit.WebView;

import androidx.annotation.NonNull;

import org.chromium.support_lib_boundary.StaticsBoundaryInterface;
import org.chromium.support_lib_boundary.WebViewProviderBoundaryInterface;
import org.chromium.support_lib_boundary.WebkitToCompatConverterBoundaryInterface;

// WebView Provider 생성자 인터페이스
public interface WebViewProviderFactory {
    @NonNull
    WebViewProviderBoundaryInterface createWebView(@NonNull WebView webview);
    @NonNull
    String[] getSupportedFeatures();
    @NonNull
    WebkitToCompatConverterBoundaryInterface getWebkitToCompatConverter();
    @NonNull
    StaticsBoundaryInterface getStatics();
}
