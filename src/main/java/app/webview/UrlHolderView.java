/*
 * A bare View that only stores a URL string, which EjectaWebViewWrapper writes in loadUrl and
 * returns from getUrl; its setAlertReceiver ignores the receiver.
 */
package app.webview;

import android.content.Context;
import android.view.View;

import com.cydavan.modules.ddwebview.AlertReceiver;

public final class UrlHolderView extends View {
    public static final int DEFAULT_FLAG = 0;

    public String url;

    public UrlHolderView(Context context) {
        super(context);
    }
    public String getUrl() {
        return url;
    }

    public void setAlertReceiver(AlertReceiver alertReceiver) {
    }
}
