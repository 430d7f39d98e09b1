/*
 * Abstract receiver for animation ends that holds its callback forwarder.
 */
package app.drawable;

import android.graphics.drawable.Drawable;

public abstract class AnimationEndListener {

    public AnimationCallbackForwarder forwarder;

    public abstract void onAnimationEnd(Drawable d);
}
