package com.cydavan.modules.ddwebview;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * Clipboard helper. AndroidWebViewWrapper also registers it on its WebView under the name
 * AndroidNativeClipboard.
 */
public class AndroidWebAppInterface {
    private Context context;

    public AndroidWebAppInterface(Context context) {
        this.context = context;
    }

    public void copyToClipboard(String data) {

        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(context.CLIPBOARD_SERVICE);
        // "ddc" is only the clip label; the copied text is data.
        ClipData clip = ClipData.newPlainText("ddc", data);
        clipboard.setPrimaryClip(clip);

    }
}
