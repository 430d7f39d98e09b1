/*
 * Adapts the platform's Animatable2 callback to an AnimationEndListener: end events are passed to
 * the owner, and start events are ignored.
 */
package app.drawable;

import android.graphics.drawable.Animatable2;
import android.graphics.drawable.Drawable;

public final class AnimationCallbackForwarder extends Animatable2.AnimationCallback {

    public final AnimationEndListener owner;

    public AnimationCallbackForwarder(AnimationEndListener owner) { this.owner = owner; }

    @Override
    public final void onAnimationStart(Drawable d) {
    }

    @Override
    public final void onAnimationEnd(Drawable d) {
        this.owner.onAnimationEnd(d);
    }
}
