package app.analytics;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.webkit.JavascriptInterface;

/**
 * Clipboard helper. SystemWebViewWrapper also registers it on its WebView under the name
 * AndroidNativeClipboard.
 */
public class ClipboardBridge {
    public Context context;

    public ClipboardBridge(Context context, int kind) {
        this.context = context;
    }

    @JavascriptInterface
    public void copyToClipboard(String data) {

        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // "ddc" is only the clip label; the copied text is data.
        ClipData clip = ClipData.newPlainText("ddc", data);
        clipboard.setPrimaryClip(clip);

    }
}
