/*
 * Base for full-screen overlay panels: subclasses build linearLayout in show() and attach it to
 * the window's decor view, and hide() detaches it on the UI thread. The gauge methods do nothing
 * and report 0 or false unless a subclass overrides them.
 */
package com.cydavan.modules.overlay;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public abstract class OverlayUI {
    protected Activity activity;
    protected LinearLayout linearLayout;

    protected OverlayUI(Activity activity) {
        this.activity = activity;
    }

    public void initProgressGauge() {
    }

    public void updateGaugeBarByTimer(float progress) {
    }

    public void setProgressPercentFromWeb(float progress) {
    }

    public float getProgressGaugePercent() {
        return 0f;
    }

    public boolean getIsProgressGauge() {
        return false;
    }

    public abstract void show();

    public abstract void show(AbstractOverlayController.OVERLAY_STATE nowState);

    public abstract void setBackground(BitmapDrawable id);

    public abstract void setBackground(int id);

    public void hide() {
        if (linearLayout != null) {
            this.activity.runOnUiThread(() -> {
                // Checked again inside the runnable because two hide() calls can both post before
                // either runs; the first removal nulls the field, so the second does nothing.
                if (linearLayout != null) {
                    linearLayout.setVisibility(View.INVISIBLE);
                    ViewGroup view = (ViewGroup) this.activity.getWindow().getDecorView();
                    view.removeView(linearLayout);
                    linearLayout = null;
                }
            });
        }
    }
}
