/*
 * Click handler for the dialog's positive (third) button. It reads the button map's action and
 * params and runs the action through the manager with the dialog's callback. It then dismisses the
 * dialog only if the action is a dismissing one.
 */
package dialog;

import android.app.AlertDialog;
import android.view.View;

import java.util.Map;

import com.cydavan.modules.datamodules.Callback;

public final class PositiveButtonListener implements View.OnClickListener {
    public final AlertDialog dialog;
    public final Map button;
    public final DialogRunnable runnable;

    public PositiveButtonListener(DialogRunnable runnable, Map map, AlertDialog alertDialog) {
        this.runnable = runnable;
        this.button = map;
        this.dialog = alertDialog;
    }

    @Override
    public final void onClick(View view) {
        Map map = button;
        Object action = map.get("action");
        Object params = map.get("params");
        // A map without an action makes the click do nothing and leaves the dialog open.
        if (action != null) {
            DialogManager manager = runnable.manager;
            Callback callback = runnable.callback;
            manager.handleAction(action.toString(), params, callback);
            // Dismissal comes after handleAction, so for close and settings the callback has
            // already run when the dialog closes.
            if (DialogManager.isDismissAction(action.toString())) {
                dialog.dismiss();
            }
        }
    }
}
