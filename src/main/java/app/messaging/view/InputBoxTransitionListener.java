/*
 * Tracks the composer's entering transition on the shared ComposerController: ENTERING at start,
 * then ENTERED once the message RecyclerView has been re-padded around the spacer view and input
 * box.
 */
package app.messaging.view;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.view.Transition;
import app.view.TransitionCallbacks;

import zendesk.classic.messaging.ui.InputBox;

public final class InputBoxTransitionListener extends TransitionCallbacks {

    public final ComposerController state;
    public final RecyclerView recyclerView;
    public final View spacerView;
    public final InputBox inputBox;

    public final int initialTopPadding;

    public InputBoxTransitionListener(final ComposerController state, final RecyclerView recyclerView, final View spacerView, final InputBox inputBox) {
        this.state = state;
        this.recyclerView = recyclerView;
        this.spacerView = spacerView;
        this.inputBox = inputBox;
        // The top padding is captured once, so each transition end rebuilds the top from this base
        // plus the spacer height instead of stacking it.
        this.initialTopPadding = recyclerView.getPaddingTop();
    }

    @Override
    public final void onTransitionStart() {
        this.state.animationState = ComposerController.State.ENTERING;
    }

    @Override
    public final void onTransitionEnd(@NonNull final Transition transition) {
        final int paddingLeft = recyclerView.getPaddingLeft();
        final int paddingTop = recyclerView.getPaddingTop();
        final int paddingRight = recyclerView.getPaddingRight();

        // Bottom padding is the larger of the input box height and the room left under the
        // content: a 1000px list with 600px of content and 40px top padding gives 360, which beats
        // a 120px input box.
        final int initialBottomPadding = Math.max(inputBox.getHeight(), recyclerView.getHeight() - recyclerView.computeVerticalScrollRange() - initialTopPadding);

        recyclerView.setPadding(paddingLeft, initialTopPadding + spacerView.getHeight(), paddingRight, initialBottomPadding);
        this.state.animationState = ComposerController.State.ENTERED;
    }

}
