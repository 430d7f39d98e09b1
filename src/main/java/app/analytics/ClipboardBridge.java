package app.analytics;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.webkit.JavascriptInterface;

/**
 * Copies text to the system clipboard. The web view wrappers keep one and the system web view
 * also offers it to the page's script as "AndroidNativeClipboard".
 */
public final class ClipboardBridge {
    public final Object context;
    public final int kind;

    public ClipboardBridge(Context context, int kind) {
        this.context = context;
        this.kind = kind;
    }

    @JavascriptInterface
    public final void copyToClipboard(String data) {
        ClipboardManager clipboard = (ClipboardManager) ((Context) this.context).getSystemService(Context.CLIPBOARD_SERVICE);
        // "ddc" is only the clip label; the copied text is data.
        clipboard.setPrimaryClip(ClipData.newPlainText("ddc", data));
    }
}
