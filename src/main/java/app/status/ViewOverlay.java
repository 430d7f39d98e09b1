/*
 * Base of the full-window status overlays: subclasses put their root layout in container and add
 * it to the decor view, and dismiss removes it. By default an overlay is inactive and reports zero
 * progress, and setProgress and reset do nothing.
 */
package app.status;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public abstract class ViewOverlay {
    public final Activity activity;
    /**
     * Non-null while the overlay's layout is attached; LoadingView.show and LabelRotator check it.
     */
    public LinearLayout container;

    public ViewOverlay(Activity activity) {
        this.activity = activity;
    }

    public boolean isActive() {
        return false;
    }

    public float getProgress() {
        return 0.0F;
    }

    public void setProgress(float progress) {
    }

    /**
     * The outer check only avoids posting; the removal happens later, on the UI thread.
     */
    public void dismiss() {
        if (this.container != null) {
            this.activity.runOnUiThread(() -> {
                // Checked again on the UI thread, since a second dismiss may have run meanwhile.
                if (this.container != null) {
                    this.container.setVisibility(View.INVISIBLE);
                    ((ViewGroup) this.activity.getWindow().getDecorView()).removeView(this.container);
                    this.container = null;
                }
            });
        }
    }

    public void reset() {
    }

    public abstract void showScreen();

    public abstract void show();
}
