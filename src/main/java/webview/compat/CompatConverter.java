/*
 * Wraps the converter boundary object that WebViewProviderLoader.CompatConverterHolder fetches
 * once from the provider factory.
 */
package webview.compat;

import androidx.annotation.NonNull;

import org.chromium.support_lib_boundary.WebkitToCompatConverterBoundaryInterface;

public final class CompatConverter {
    public final WebkitToCompatConverterBoundaryInterface converter;

    public CompatConverter(@NonNull WebkitToCompatConverterBoundaryInterface cnv) {
        converter = cnv;
    }
}
