package app.status;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;

import runnables.ViewRunnable;

import com.cydavan.modules.AppLogger;

public final class ConnectionFailView extends ViewOverlay {
    public int backgroundRes;
    public BitmapDrawable background;

    public ConnectionFailView(Activity activity) {
        super(activity);
    }

    /**
     * Does nothing; AppStatusManager shows this overlay through showScreen instead.
     */
    @Override
    public final void show() {
    }

    /**
     * Posts the overlay build to the UI thread. A failure to post is only logged, so the screen
     * can stay unshown.
     */
    @Override
    public final void showScreen() {
        try {
            activity.runOnUiThread(new ViewRunnable(this, 3));
        } catch (Exception e) {
            AppLogger.getInstance().log("Exception " + e.toString(), "ConnectionFail.show");
        }
    }
}
