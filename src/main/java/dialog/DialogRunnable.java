/*
 * Builds and shows a non-cancelable AlertDialog from a DialogData on the thread it runs on, which
 * postDialog makes the main thread. The buttons list is read in order: entry 0 becomes the neutral
 * button, entry 1 the negative and entry 2 the positive, and any further entries are ignored.
 * Buttons are first added with null listeners, then after show() each existing button gets a
 * listener that passes its map, this runnable's manager and callback, and the dialog to the click
 * handler.
 */
package dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;

import com.cydavan.MainApplication;
import com.cydavan.R;

import java.util.ArrayList;
import java.util.Map;

import com.cydavan.modules.datamodules.Callback;
import model.DialogData;

public final class DialogRunnable implements Runnable {
    public final Callback callback;
    public final DialogData data;
    public final DialogManager manager;

    public DialogRunnable(DialogManager manager, DialogData dialogData, Callback callback) {
        this.manager = manager;
        this.data = dialogData;
        this.callback = callback;
    }

    @Override
    public final void run() {
        AlertDialog alertDialog;
        // The casts require title and message to be Strings or null; any other type throws a
        // ClassCastException here.
        String title = (String) data.title,
               message = (String) data.message;
        // Each entry is expected to be a map with "name" and "action", plus optional "params" that
        // the click listeners read.
        ArrayList<Map<Object, Object>> arrayList = (ArrayList) data.buttons;
        AlertDialog.Builder builder = new AlertDialog.Builder(MainApplication.getActivity());
        // With cancelable false, Back and touches outside do not close the dialog, so only a
        // dismissing button action closes it.
        builder.setIcon(R.drawable.icon_sorry).setCancelable(false);
        if (title != null) {
            builder.setTitle(title);
        }
        if (message != null) {
            builder.setMessage(message);
        }
        // A null or empty list gives a dialog with no buttons, which the user cannot close.
        if (arrayList == null || arrayList.size() < 1) {
            alertDialog = builder.create();
        } else {
            Map<Object, Object> pair = arrayList.get(0);
            if (pair != null) {
                Object name = pair.get("name");
                Object action = pair.get("action");
                // A button is added only when both name and action are present; for example
                // {"name":"OK"} with no action adds no neutral button.
                if (!(name == null || action == null)) {
                    builder.setNeutralButton(name.toString(), null);
                }
            }
            if (arrayList.size() < 2) {
                alertDialog = builder.create();
            } else {
                Map<Object, Object> pair2 = arrayList.get(1);
                if (pair2 != null) {
                    Object name = pair2.get("name");
                    Object action = pair2.get("action");
                    if (!(name == null || action == null)) {
                        builder.setNegativeButton(name.toString(), null);
                    }
                }
                if (arrayList.size() < 3) {
                    alertDialog = builder.create();
                } else {
                    Map<Object, Object> pair3 = arrayList.get(2);
                    if (pair3 != null) {
                        Object name = pair3.get("name");
                        Object action = pair3.get("action");
                        if (!(name == null || action == null)) {
                            builder.setPositiveButton(name.toString(), null);
                        }
                    }
                    alertDialog = builder.create();
                }
            }
        }
        alertDialog.show();
        // Click listeners are set on the buttons after show(), so a click only dismisses when the action asks for it
        if (arrayList != null && arrayList.size() >= 1) {
            // getButton gives null for a button never added.
            Button button = alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL);
            if (button != null) {
                Map<Object, Object> pair = arrayList.get(0);
                if (pair != null) {
                    // The listener keeps this runnable so that manager and callback are read when
                    // the button is clicked.
                    button.setOnClickListener(new NeutralButtonListener(this, pair, alertDialog));
                }
            }
            // The button constants follow the same index order the builder used: entry 1 is
            // negative, entry 2 is positive.
            if (arrayList.size() >= 2) {
                Button button2 = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                if (button2 != null) {
                    Map<Object, Object> pair2 = arrayList.get(1);
                    if (pair2 != null) {
                        button2.setOnClickListener(new NegativeButtonListener(this, pair2, alertDialog));
                    }
                }
                if (arrayList.size() >= 3) {
                    Button button3 = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                    if (button3 != null) {
                        Map<Object, Object> pair3 = arrayList.get(2);
                        if (pair3 != null) {
                            button3.setOnClickListener(new PositiveButtonListener(this, pair3, alertDialog));
                        }
                    }
                }
            }
        }
    }
}
