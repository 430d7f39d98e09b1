/*
 * Serves two callbacks chosen by kind. Kind 0 finishes an audio load: it stores a new AudioPlayer
 * under the request's name and replies through the web-view callback with a status and the file's
 * duration in seconds. Any other kind passes a dialog action to the DialogManager and, on a
 * dismiss action, hides the dialog and adds a touch listener to the web view. invoke casts the
 * three constructor objects, so their types must match the kind.
 */
package audio;

import android.media.MediaMetadataRetriever;
import android.view.View;
import app.bridge.DoubledownBridge;
import app.webview.WebViewWrapper;
import com.cydavan.modules.audio.data.PackageData;
import com.cydavan.modules.datamodules.Callback;
import com.cydavan.modules.doubledownbridge.webviewMessageHandler.WebviewCallbackAdapter;
import dialog.CustomDialog;
import dialog.DialogManager;
import dialog.PassThroughTouchListener;
import netutil.CommonUtils;

public final class CallbackTask implements Callback {
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;

    // kind 0: audio load result (manager, request, callback); otherwise: dialog action (manager, callback, dialog)
    public CallbackTask(Object first, Object second, Object third, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public void invoke(Object... output) {
        if (kind == 0) {
            AudioManager manager = (AudioManager) first;
            final PackageData audio = (PackageData) second;
            final WebviewCallbackAdapter callback = (WebviewCallbackAdapter) third;
            final String key = audio.name;
            final String id = audio.url;

            // output[0] is the status; output[1] is read only when the status equals "success".
            String status = (String) output[0];
            final double duration;

            if (CommonUtils.equalsSafe(status, "success")) {
                final String audioPath = (String) output[1];
                // The map entry goes in before the duration is read, so a failed metadata read
                // still leaves the player stored.
                AudioPlayer newPlayer = new AudioPlayer(manager.appContext, audioPath);
                manager.players.put(key, newPlayer);
                Double ttt = 1.0;
                try {
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    retriever.setDataSource(audioPath);
                    // The duration comes in milliseconds, so "2500" becomes 2.5 seconds; a null or
                    // non-numeric value makes parseDouble throw and falls back to 1.0.
                    String d = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    retriever.release();
                    ttt = Double.parseDouble(d) / 1000.0;
                } catch (Exception e) {
                    ttt = 1.0;
                }
                duration = ttt;
            } else {
                duration = 1.0;
            }

            // Any non-success status reports "fail" with a duration of 1.0; success reports the
            // request url.
            final String statusString = !CommonUtils.equalsSafe(status, "success") ? "fail" : id;
            callback.invoke("pixi", key, statusString, duration);
        } else {
            DialogManager dialogManager = (DialogManager) first;
            Callback callback = (Callback) second;
            CustomDialog dialog = (CustomDialog) third;

            // Only a String action is handled; output[1] goes to handleAction as its argument.
            Object actionObj = output[0];
            if (actionObj instanceof String) {
                String action = actionObj.toString();
                dialogManager.handleAction(action, output[1], callback);

                if (DialogManager.isDismissAction(action)) {
                    // Hide the dialog and put a touch listener on the web view
                    dialog.root.setVisibility(View.GONE);
                    // The listener is set only when the bridge holds a web view with a view;
                    // otherwise the dialog is only hidden.
                    DoubledownBridge bridge = DoubledownBridge.getInstance();
                    WebViewWrapper wv = bridge.webView;
                    View v = (wv != null) ? wv.getView() : null;
                    if (v != null) {
                        v.setOnTouchListener(new PassThroughTouchListener());
                    }
                }
            }
        }
    }
}
