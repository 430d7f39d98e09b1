/*
 * Base type for overlay screens. Show, hide, data and background access are abstract, while the
 * progress-gauge, init, logout and connection-fail hooks default to doing nothing, so a subclass
 * overrides only what it uses.
 */
package com.cydavan.modules.overlay;

import android.graphics.drawable.BitmapDrawable;

public abstract class AbstractOverlayController {
    public enum OVERLAY_STATE {NONE, INITIALIZE, CONNECTING, LOADING, MAINTENANCE, CONNECTION_FAIL};

    public abstract void show();
    public abstract void onlySetData(final String strFilePath, boolean isLocalAsset);
    public abstract void setData(final String strFilePath, boolean isLocalAsset);

    public abstract void show(String strFilePath, boolean isLocalAsset);
    public abstract void hide();
    public void hideConnectionFail(){};

    public abstract int getBackgroundResourceID();
    public abstract BitmapDrawable getBackground();
    public void setBackground(int resID){};
    public void setBackground(BitmapDrawable bitmapDrawable){};

    /**
     * Returns 0 unless overridden, so an overlay without a gauge reports an empty one.
     */
    public float getProgressGaugePercent(){return 0f;};
    public void showProgress(){};
    public void initProgressGauge(){};
    public void forceHide(){};
    public void showOverlayInit(){};
    public void showOverlayLogout(){};
    public void updateProgressGauge(int progress) {};
}
