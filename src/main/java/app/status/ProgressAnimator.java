/*
 * Runs on the UI thread through the icon's post queue, one tick every 33 ms. Each tick picks a
 * step from the owner's progress and target, adds it, and shows the result as the icon's drawable
 * level. LoadingView.startProgress posts the first tick, and setProgress moves the target.
 */
package app.status;

import android.widget.ImageView;

/**
 * Moves the displayed loading progress toward its target and reschedules itself
 * until the bar is full or the loading view has been dismissed.
 */
public final class ProgressAnimator implements Runnable {
    public final LoadingView owner;

    public ProgressAnimator(LoadingView owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        LoadingView loadingView = owner;
        float previousProgress = loadingView.progress;
        float target = loadingView.target;
        // Positive when the bar is ahead of the target.
        float difference = previousProgress - target;

        // A target of 100 speeds up as the bar fills, from 1.4 per tick below 60 up to 2.2 from 90
        // on.
        if (target == 100.0F) {
            if (previousProgress >= 90.0F) {
                loadingView.step = 2.2F;
            } else if (previousProgress >= 80.0F) {
                loadingView.step = 2.0F;
            } else if (previousProgress >= 70.0F) {
                loadingView.step = 1.8000001F;
            } else if (previousProgress >= 60.0F) {
                loadingView.step = 1.6F;
            } else {
                loadingView.step = 1.4F;
            }
        } else if (previousProgress < 75.0F) {
            if (difference > 25.0F) {
                loadingView.step = 0.0F;
            } else if (difference > 20.0F) {
                loadingView.step = 0.1F;
            } else if (difference > 10.0F) {
                loadingView.step = 0.2F;
            } else if (difference > -1.0F) {
                loadingView.step = 0.2F;
            } else if (difference <= -1.0F) {
                loadingView.step = 0.2F;
            }
        } else {
            if (difference > 2.0F) {
                loadingView.step = 0.0F;
            } else if (difference > 1.0F) {
                loadingView.step = 0.040000003F;
            } else if (difference > 0.0F) {
                loadingView.step = 0.040000003F;
            } else if (difference > -1.0F) {
                loadingView.step = 0.2F;
            } else if (difference <= -1.0F) {
                loadingView.step = 1.0F;
            }
        }

        // Steps are never negative, so progress only rises, and it is capped at 100.
        float currentProgress = Math.min(previousProgress + loadingView.step, 100.0F);
        loadingView.progress = currentProgress;
        // Scales 0–100 to the 0–10000 range of drawable levels; 66.6 gives 6660.
        int level = (int) (currentProgress * 100.0F);
        if (loadingView.container != null) {
            ImageView icon = loadingView.icon;
            if (icon != null) {
                icon.setImageLevel(level);
            }
        }

        if (currentProgress != 100.0F && !loadingView.stopped) {
            loadingView.icon.postDelayed(this, 33L);
        }
    }
}
