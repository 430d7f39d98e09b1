/*
 * Drives a view's top margin from an int ValueAnimator by writing each frame's value into the
 * shared MarginLayoutParams.
 */
package app.messaging.view;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

public final class TopMarginAnimatorListener implements ValueAnimator.AnimatorUpdateListener {

    public final ViewGroup.MarginLayoutParams marginParams;
    public final View view;

    public TopMarginAnimatorListener(final ViewGroup.MarginLayoutParams marginParams, final View view) {
        this.marginParams = marginParams;
        this.view = view;
    }

    @Override
    public final void onAnimationUpdate(final ValueAnimator animation) {
        this.marginParams.topMargin = (Integer) animation.getAnimatedValue();
        // Changing topMargin in place does not trigger a layout by itself; this request makes the
        // new margin take effect on the next pass.
        this.view.requestLayout();
    }
}
