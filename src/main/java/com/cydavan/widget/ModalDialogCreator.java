/*
 * Builds and shows a non-cancelable AlertDialog with an OK button and optional cancel and
 * alternate buttons. Every click goes to one listener, which tells the buttons apart by the which
 * argument.
 */
package com.cydavan.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

public class ModalDialogCreator {
    
    public static Dialog ShowMessageDialog (Context context, String title, String message, String strOK, String strCancel, String strAlter, final DialogInterface.OnClickListener onClickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        if (title != null) {
            builder.setTitle(title);
        }
        // The OK button always appears, and with a null listener a click on it just closes the
        // dialog.
        builder.setCancelable(false).setPositiveButton(strOK, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (onClickListener != null) {
                    onClickListener.onClick(dialog, which);
                }
            }
        });
        if (strCancel != null) {
            builder.setNegativeButton(strCancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (onClickListener != null) {
                        // The dialog is cancelled before the listener is called. With a null
                        // listener nothing is called here, yet the button click still closes the
                        // dialog.
                        dialog.cancel();
                        onClickListener.onClick(dialog, which);
                    }
                }
            });
        }
        if (strAlter != null) {
            builder.setNeutralButton(strAlter, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (onClickListener != null) {
                        dialog.cancel();
                        onClickListener.onClick(dialog, which);
                    }
                }
            });
        }
        // show creates the dialog, displays it and returns it so callers can dismiss it later.
        return builder.show();        
    }    
}
