/*
 * Dismiss listener that finishes the application's current activity whenever its dialog is
 * dismissed; a null manager makes getClass throw first.
 */
package dialog;

import android.content.DialogInterface;

import com.cydavan.MainApplication;

public final class DismissListener implements DialogInterface.OnDismissListener {
    public final DialogManager manager;

    public DismissListener(DialogManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        this.manager.getClass();
        MainApplication.getActivity().finish();
    }
}
