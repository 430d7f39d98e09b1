/*
 * Forwards a click to whatever reconnect listener the shared ComposerController holds at click
 * time, so a listener set or cleared later takes effect; a null listener makes the click a no-op.
 */
package app.messaging.view;

import android.view.View;

public final class ClickDelegateListener implements View.OnClickListener {

    public final ComposerController holder;

    public ClickDelegateListener(final ComposerController holder) {
        this.holder = holder;
    }

    @Override
    public final void onClick(final View view) {
        if (holder.reconnectClickListener != null) {
            holder.reconnectClickListener.onClick(view);
        }
    }
}
