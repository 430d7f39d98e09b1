/*
 * Swaps between the selected and inactive composer drawables as focus is gained or lost. The
 * drawable is set on inputBox.a, not on the view passed to the callback.
 */
package app.messaging.view;

import android.view.View;

import com.cydavan.R;

import zendesk.classic.messaging.ui.InputBox;

public final class InputBoxFocusListener implements View.OnFocusChangeListener {

    public final InputBox inputBox;

    public InputBoxFocusListener(final InputBox inputBox) {
        this.inputBox = inputBox;
    }

    @Override
    public final void onFocusChange(final View view, final boolean hasFocus) {
        if (hasFocus) {
            inputBox.a.setBackgroundResource(R.drawable.zui_background_composer_selected);
        } else {
            inputBox.a.setBackgroundResource(R.drawable.zui_background_composer_inactive);
        }
    }
}
