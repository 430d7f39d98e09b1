/*
 * Runs one of three actions picked by an integer kind fixed at construction, casting the stored
 * target to the type that kind expects. Kind 0 calls update() on a Presenter's owner, and kind 1
 * calls d() on the a field of an f_2 target. Every other kind works on an AlmostRealProgressBar:
 * it clears e and, only if a pending animation is held in a, cancels it and starts a chained
 * animator set stored in b.
 */
package app.analytics;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;

import zendesk.commonui.AlmostRealProgressBar;

public final class MultiTaskRunnable implements Runnable {
    public final Object target;
    public final int kind;

    /**
     * The flag argument is ignored; this constructor always selects kind 0, so the target must be
     * a Presenter.
     */
    public MultiTaskRunnable(Presenter presenter, boolean flag) {
        this.kind = 0;
        this.target = presenter;
    }

    /**
     * The target's type must match kind, or run() fails with a ClassCastException; for example,
     * kind 1 needs an f_2.
     */
    public MultiTaskRunnable(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final void run() {
        int i = this.kind;
        Object obj = this.target;
        switch (i) {
            case 0:
                ((Presenter) obj).owner.update();
                return;
            case 1:
                ((com.google.android.material.snackbar.f_2) obj).a.d();
                return;
            default:
                AlmostRealProgressBar almostRealProgressBar = (AlmostRealProgressBar) obj;
                almostRealProgressBar.e = null;
                AlmostRealProgressBar.a_2 pending = almostRealProgressBar.a;
                if (pending != null) {
                    pending.a.cancel();
                    almostRealProgressBar.a = null;
                    // run to 100%, fade out, then reset to 0 and show again
                    ObjectAnimator finishAnimator = almostRealProgressBar.a(almostRealProgressBar.getProgress(), 100, 300);
                    ObjectAnimator fadeOut = ObjectAnimator.ofFloat(almostRealProgressBar, "alpha", new float[]{1.0f, 0.0f});
                    fadeOut.setDuration(100);
                    ObjectAnimator resetAnimator = almostRealProgressBar.a(100, 0, 0);
                    ObjectAnimator fadeIn = ObjectAnimator.ofFloat(almostRealProgressBar, "alpha", new float[]{0.0f, 1.0f});
                    fadeIn.setDuration(0);
                    AnimatorSet animatorSet = new AnimatorSet();
                    animatorSet.play(finishAnimator).before(fadeOut);
                    AnimatorSet animatorSet2 = new AnimatorSet();
                    animatorSet2.play(resetAnimator).before(fadeIn);
                    AnimatorSet animatorSet3 = new AnimatorSet();
                    animatorSet3.setDuration(300);
                    // Chains the two pairs so animatorSet (finish, then fade out) runs fully
                    // before animatorSet2 (reset, then fade back in).
                    animatorSet3.play(animatorSet).before(animatorSet2);
                    almostRealProgressBar.b = new AlmostRealProgressBar.a_2(animatorSet3);
                    almostRealProgressBar.b.a.start();
                    return;
                }
                return;
        }
    }
}
