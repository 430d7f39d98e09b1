/*
 * Frame layout hosting the developer panel that realigns its content on rotation. In portrait
 * contentLayout is aligned to the bottom, in landscape to the top, centered horizontally in both,
 * and other orientations leave gravity unchanged. It also caches the DeveloperPanelHolder that
 * LazyPanelOpenListener creates. contentLayout must be set before a configuration change arrives.
 */
package app.devpanel;

import android.content.Context;
import android.content.res.Configuration;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public final class ResponsivePanelLayout extends FrameLayout {
    public DeveloperPanelHolder screen;
    public LinearLayout contentLayout;

    public ResponsivePanelLayout(Context context) {
        super(context);
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        LinearLayout linearLayout = this.contentLayout;
        super.onConfigurationChanged(newConfig);
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                linearLayout.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                linearLayout.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                break;
        }
    }
}
