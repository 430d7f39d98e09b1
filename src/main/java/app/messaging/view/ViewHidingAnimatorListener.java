/*
 * Hides a view at the end of an exit animation and gives the freed space back to the message list.
 * It marks the shared ComposerController EXITING at start and EXITED at the end, mirroring the
 * ENTERING and ENTERED states set by InputBoxTransitionListener.
 */
package app.messaging.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import zendesk.classic.messaging.ui.InputBox;

public final class ViewHidingAnimatorListener extends AnimatorListenerAdapter {

    public final ComposerController state;
    public final ViewGroup.MarginLayoutParams marginParams;
    public final RecyclerView recyclerView;
    public final View view;
    public final InputBox inputBox;
    public final int initialTopMargin;
    public final int initialBottomPadding;

    public ViewHidingAnimatorListener(final ComposerController state, final ViewGroup.MarginLayoutParams marginParams, final RecyclerView recyclerView, final View view, final InputBox inputBox) {
        super();
        this.state = state;
        this.marginParams = marginParams;
        this.recyclerView = recyclerView;
        this.view = view;
        this.inputBox = inputBox;
        // Both bases are read once at construction, so the end state is computed from them and not
        // from values changed while the animation runs.
        this.initialTopMargin = marginParams.topMargin;
        this.initialBottomPadding = recyclerView.getPaddingBottom();
    }

    @Override
    public final void onAnimationStart(final Animator animation) {
        this.state.animationState = ComposerController.State.EXITING;
    }

    @Override
    public final void onAnimationEnd(final Animator animation) {
        // The margin is restored before the view is set GONE, so a later show starts from the
        // original offset.
        this.marginParams.topMargin = this.initialTopMargin;
        view.setLayoutParams(this.marginParams);
        view.setVisibility(View.GONE);
        // Bottom padding becomes the saved base plus the input box height, e.g. 24 + 120 = 144 px,
        // whatever padding was set in between.
        recyclerView.setPadding(recyclerView.getPaddingLeft(),
            recyclerView.getPaddingTop(),
            recyclerView.getPaddingRight(),
            initialBottomPadding + inputBox.getHeight());
        this.state.animationState = ComposerController.State.EXITED;
    }
}
