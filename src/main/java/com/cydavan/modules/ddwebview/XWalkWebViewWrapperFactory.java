/*
 * Lazily created singleton factory that builds XWalkWebViewWrapper instances through the
 * context-only constructor.
 */
package com.cydavan.modules.ddwebview;

import android.content.Context;

public class XWalkWebViewWrapperFactory implements WebViewWrapperFactory {
    private static XWalkWebViewWrapperFactory sInstance;

    public static XWalkWebViewWrapperFactory getInstance() {
        if( sInstance == null ) sInstance = new XWalkWebViewWrapperFactory();
        return sInstance;
    }

    @Override
    public XWalkWebViewWrapper create(Context context) {
        return new XWalkWebViewWrapper( context );
    }
}
