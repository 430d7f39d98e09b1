/*
 * Base for each full-screen overlay: subclasses build linearLayout in show() and add it to the
 * window's decor view, and the shared hide() takes it down again. The gauge and resource-download
 * hooks default to doing nothing, returning 0 and returning false.
 */
package com.cydavan.modules.overlay.overlayV2;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.cydavan.modules.overlay.AbstractOverlayController;

public abstract class OverlayUIV2 {

    protected LinearLayout linearLayout;
    protected Activity activity;

    public OverlayUIV2(Activity a) {
        activity = a;
    }

    public abstract void show();
    public abstract void show(AbstractOverlayController.OVERLAY_STATE state);

    /**
     * The outer check skips posting when nothing is shown. The inner check is needed because a
     * second hide() may have removed the layout before this block runs.
     */
    public void hide() {
        if (linearLayout != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (linearLayout != null) {
                        linearLayout.setVisibility(View.INVISIBLE);
                        ((ViewGroup) activity.getWindow().getDecorView()).removeView(linearLayout);
                        linearLayout = null;
                    }
                }
            });
        }
    }

    public void initProgressGauge() {
    }

    public float getProgressGaugePercent() {
        return 0;
    }

    public boolean getIsProgressGauge() {
        return false;
    }

    public void setProgressPercentFromWeb(float percent) {
    }

    public abstract void setBackground(int backgroundResourceID);

    public abstract void setBackground(BitmapDrawable background);

    public void updateGaugeBarByTimer(float maxTimerPercent) {
    }

    public void setResourcedownloadText(boolean status){}
}
