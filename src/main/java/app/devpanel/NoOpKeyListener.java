/*
 * Key listener that never consumes a key: onKey always returns false, so the event goes on to
 * normal handling.
 */
package app.devpanel;

import android.view.KeyEvent;
import android.view.View;

public final class NoOpKeyListener implements View.OnKeyListener {
    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        int i = ChatInputLayout.ChatEditText.NO_FLAGS;
        return false;
    }
}
