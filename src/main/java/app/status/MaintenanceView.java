package app.status;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;

import com.cydavan.modules.AppLogger;

public final class MaintenanceView extends ViewOverlay {
    public int backgroundRes;
    public BitmapDrawable background;

    public MaintenanceView(Activity activity) {
        super(activity);
    }

    @Override
    public final void show() {

    }

    /**
     * show does nothing, so this is the only way the overlay appears. A failure to post is only
     * logged.
     */
    @Override
    public final void showScreen() {
        try {
            activity.runOnUiThread(new com.appsflyer.a_2(this, 2));
        } catch (Exception e) {
            AppLogger.getInstance().log("Exception " + e.toString(), "Maintenance.show");
        }
    }
}
