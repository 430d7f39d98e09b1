/*
 * Animates only the RecyclerView's top padding, applying the animator's current value on every
 * frame. Left, right and bottom stay at the values captured when the listener was built.
 */
package app.messaging.view;

import android.animation.ValueAnimator;

import androidx.recyclerview.widget.RecyclerView;

public final class RecyclerPaddingAnimatorListener implements ValueAnimator.AnimatorUpdateListener {

    public final RecyclerView recyclerView;
    public final ValueAnimator animator;
    public final int paddingLeft;
    public final int paddingRight;
    public final int paddingBottom;

    public RecyclerPaddingAnimatorListener(final RecyclerView recyclerView, final ValueAnimator animator) {
        this.recyclerView = recyclerView;
        this.animator = animator;

        this.paddingLeft = recyclerView.getPaddingLeft();
        this.paddingRight = recyclerView.getPaddingRight();
        this.paddingBottom = recyclerView.getPaddingBottom();
    }

    @Override
    public final void onAnimationUpdate(final ValueAnimator animation) {
        // The value is read from the stored animator and cast to Integer, so that animator must
        // produce ints (e.g. ValueAnimator.ofInt) or the cast fails.
        final int paddingTop = (Integer)this.animator.getAnimatedValue();
        this.recyclerView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
    }
}
