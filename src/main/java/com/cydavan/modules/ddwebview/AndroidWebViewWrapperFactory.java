/*
 * Supplies a lazily created shared factory whose create builds an AndroidWebViewWrapper and turns
 * construction failures into a null result.
 */
package com.cydavan.modules.ddwebview;

import android.content.Context;

import com.cydavan.modules.customdialog.DialogManager;

import java.util.Locale;

public class AndroidWebViewWrapperFactory implements WebViewWrapperFactory {
    private final String TAG="AndroidWViewWrapFact";
    private static AndroidWebViewWrapperFactory sInstance;

    public AndroidWebViewWrapperFactory() {
    }

    public static AndroidWebViewWrapperFactory getInstance() {
        if (sInstance == null)
        {
            sInstance = new AndroidWebViewWrapperFactory();
        }
        return sInstance;
    }

    @Override
    public AndroidWebViewWrapper create(Context context) {
        try {
            return new AndroidWebViewWrapper(context);
        } catch (Exception e) {
            String errorString = e.getMessage();
            // A failure message containing "installed" or "google", in any letter case, brings up
            // the WebView error dialog. Other failures only return null, so callers must check for
            // null.
            if ((errorString != null) && (errorString.toLowerCase(Locale.ROOT).contains("installed") || errorString.toLowerCase(Locale.ROOT).contains("google")))
            {
                DialogManager.getInstance().showWebviewErrorDialog();
            }
        }

        return null;
    }
}
