/*
 * Declares how a WebViewWrapper is built for a given Android Context, so callers can pick the
 * implementation.
 */
package com.cydavan.modules.ddwebview;

import android.content.Context;

public interface WebViewWrapperFactory {
    WebViewWrapper create(Context context);
}
