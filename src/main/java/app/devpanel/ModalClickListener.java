package app.devpanel;

import android.view.View;

public final class ModalClickListener implements View.OnClickListener {
    public final int mode;
    public final View target;

    public ModalClickListener(View view, int mode) {
        this.mode = mode;
        this.target = view;
    }

    @Override
    public final void onClick(View v) {
        // Mode 0 needs a RatingTestPanel target and moves firstUseDate; any other mode needs a
        // WebSocketChatView.DeletableEditText and clears its text.
        switch (this.mode) {
            case 0:
                ((RatingTestPanel) this.target).adjustCounter("firstUseData", true);
                return;
            default:
                ((WebSocketChatView.DeletableEditText) this.target).setText("");
                return;
        }
    }
}
