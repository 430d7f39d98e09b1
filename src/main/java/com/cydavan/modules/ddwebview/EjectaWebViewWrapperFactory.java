/*
 * Provides a lazily created shared factory whose create builds a new EjectaWebViewWrapper on each
 * call; construction errors are not caught and reach the caller.
 */
package com.cydavan.modules.ddwebview;

import android.content.Context;

public class EjectaWebViewWrapperFactory implements WebViewWrapperFactory {
    private static EjectaWebViewWrapperFactory sInstance;

    public EjectaWebViewWrapperFactory() {

    }

    public static EjectaWebViewWrapperFactory getInstance() {
        if (sInstance == null)
        {
            sInstance = new EjectaWebViewWrapperFactory();
        }
        return sInstance;
    }
    @Override
    public EjectaWebViewWrapper create(Context context) {
        return new EjectaWebViewWrapper(context);
    }
}
