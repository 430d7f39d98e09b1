/*
 * Keeps an overlay view attached to a scene root's overlay during a transition and detaches it
 * afterwards. cancelTransition re-adds the view when it has no parent. When the view is already
 * attached, it instead cancels the set's running animators and tells each registered listener
 * about the cancel. onTransitionEnd clears the saved-overlay tag on tagView, removes the view and
 * unregisters this listener.
 */
package app.view;

import android.animation.Animator;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.cydavan.R;

import java.util.ArrayList;

public final class OverlayTransitionListener extends TransitionCallbacks {
    public final TransitionSet transitionSet;
    public final ViewGroup sceneRoot;
    public final View overlayView;
    /**
     * Holds the view whose R.id.save_overlay_view tag is cleared when the transition ends.
     */
    public final View tagView;

    public OverlayTransitionListener(TransitionSet transitionSet, ViewGroup sceneRoot, View overlayView, View tagView) {
        this.transitionSet = transitionSet;
        this.sceneRoot = sceneRoot;
        this.overlayView = overlayView;
        this.tagView = tagView;
    }

    @Override
    public final void removeFromOverlay() {
        sceneRoot.getOverlay().remove(overlayView);
    }

    @Override
    public final void cancelTransition() {
        if (overlayView.getParent() == null) {
            sceneRoot.getOverlay().add(overlayView);
        } else {
            // Stop the running animators, then tell a copy of the listeners about the cancel
            ArrayList<Animator> animators = transitionSet.currentAnimators;
            // Walking from the end means an animator that drops itself from currentAnimators when
            // cancelled does not shift the ones still to visit.
            for (int i = animators.size() - 1; i >= 0; i--) {
                animators.get(i).cancel();
            }
            ArrayList<Transition.TransitionListener> listeners = transitionSet.listeners;
            if (listeners != null && listeners.size() > 0) {
                // The copy lets a listener unregister itself inside onTransitionCancel without
                // disturbing this loop.
                ArrayList list = (ArrayList) transitionSet.listeners.clone();
                int size = list.size();
                for (int i = 0; i < size; i++) {
                    ((Transition.TransitionListener) list.get(i)).onTransitionCancel();
                }
            }
        }
    }

    @Override
    public final void onTransitionEnd(@NonNull Transition transition) {
        tagView.setTag(R.id.save_overlay_view, null);
        sceneRoot.getOverlay().remove(overlayView);
        transition.removeListener(this);
    }
}
