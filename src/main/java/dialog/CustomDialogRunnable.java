package dialog;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydavan.MainApplication;
import com.cydavan.R;
import com.cydavan.modules.datamodules.Callback;
import com.cydavan.modules.utils.MiscUtils;

import app.bridge.DoubledownBridge;
import app.devpanel.ActionClickListener;
import app.webview.WebViewWrapper;
import audio.CallbackTask;
import model.DialogData;
import netutil.CommonUtils;

import java.util.ArrayList;
import java.util.Map;

/**
 * Builds the custom dialog on the main thread and lays it over the window: title, message and one
 * button per entry. A click runs the entry's action through DialogManager; dismissing actions hide
 * the dialog. While it shows, the web view takes no touches.
 */
public final class CustomDialogRunnable implements Runnable {
    public final DialogManager manager;
    public final DialogData data;
    public final Callback callback;

    public CustomDialogRunnable(DialogManager manager, DialogData dialogData, Callback callback) {
        this.manager = manager;
        this.data = dialogData;
        this.callback = callback;
    }

    @Override
    public final void run() {
        String title = (String) data.title;
        String message = (String) data.message;
        // A blank title or message shows nothing, and the callback is never invoked.
        if (CommonUtils.isBlank(title) || CommonUtils.isBlank(message)) {
            return;
        }
        Activity activity = MainApplication.getActivity();
        CustomDialog dialog = new CustomDialog(activity);

        TextView titleView = (TextView) dialog.root.findViewById(R.id.custom_dialog_title);
        titleView.setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/LeagueSpartan-Regular.ttf"));
        titleView.setTextSize(MiscUtils.dpToPixels(20));
        titleView.setText(title);

        TextView messageView = (TextView) dialog.root.findViewById(R.id.custom_dialog_message);
        messageView.setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/LeagueSpartan-Regular.ttf"));
        messageView.setTextSize(MiscUtils.dpToPixels(18));
        messageView.setText(message);

        ArrayList<Map<Object, Object>> buttons = (ArrayList) data.buttons;
        if (buttons == null) {
            return;
        }
        LinearLayout buttonRow = (LinearLayout) dialog.root.findViewById(R.id.custom_dialog_layout_of_button);
        for (Map<Object, Object> button : buttons) {
            Object name = button.get("name");
            Object action = button.get("action");
            Object params = button.get("params");
            // Entries without a name or an action get no button.
            if (name == null || action == null) {
                continue;
            }
            CustomDialog.StyledButton styledButton = dialog.new StyledButton(activity, name.toString(), action.toString(), params);
            styledButton.setOnClickListener(new ActionClickListener(new CallbackTask(manager, callback, dialog, 1), 2));
            // Each button with its 10 px margins takes a quarter of the panel width.
            ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(
                    Float.valueOf(dialog.width / 4f).intValue() - 20, Float.valueOf(dialog.width / 8f).intValue());
            layoutParams.leftMargin = 10;
            layoutParams.rightMargin = 10;
            buttonRow.addView(styledButton, layoutParams);
        }

        ((ViewGroup) activity.getWindow().getDecorView()).addView(dialog.root);

        WebViewWrapper webView = DoubledownBridge.getInstance().webView;
        if (webView == null) return;
        View view = webView.getView();
        if (view == null) return;
        // Consumes every touch, so the web view ignores input while the dialog is up.
        view.setOnTouchListener((v, event) -> true);
    }
}
