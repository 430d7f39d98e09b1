package app.status;

import android.app.Activity;
import android.widget.LinearLayout;

import androidx.emoji2.text.o_2;

public abstract class ViewOverlay {
    public final Activity activity;
    public LinearLayout container;

    public ViewOverlay(Activity activity) {
        this.activity = activity;
    }

    /**
     * The base reports inactive with 0 progress, so StatusPoller stops waiting on such overlays.
     */
    public boolean isActive() {
        return false;
    }

    public float getProgress() {
        return 0.0F;
    }

    public void setProgress(float progress) {
    }

    /**
     * Does nothing until a container exists. The removal itself runs on the UI thread.
     */
    public void dismiss() {
        if (this.container != null) {
            this.activity.runOnUiThread(new o_2(this, 7));
        }
    }

    public void reset() {
    }

    public abstract void showScreen();

    public abstract void show();
}
