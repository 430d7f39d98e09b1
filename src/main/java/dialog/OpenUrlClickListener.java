/*
 * Dialog click listener that opens the URL held in the webviewErrorURL string resource, using a
 * VIEW intent started from the application's current activity, whichever button was pressed.
 */
package dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.cydavan.MainApplication;
import com.cydavan.R;

public final class OpenUrlClickListener implements DialogInterface.OnClickListener {
    public final DialogManager manager;

    public OpenUrlClickListener(DialogManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // Calling getClass on a null manager throws a NullPointerException before any intent is
        // started.
        this.manager.getClass();
        String url = MainApplication.getActivity().getString(R.string.webviewErrorURL);
        Activity activity = MainApplication.getActivity();
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
        activity.startActivity(intent);
    }
}
