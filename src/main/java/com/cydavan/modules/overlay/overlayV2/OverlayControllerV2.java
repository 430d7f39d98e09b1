/*
 * Chooses which overlay screen covers the app and swaps it as startup conditions change. Callers
 * record boolean flags as "true"/"false" strings in overlayData, and getOverlayState turns the
 * current flags into one OVERLAY_STATE by fixed precedence. updateUI compares that state with the
 * one from its previous run to decide whether to keep, replace or remove the current OverlayUIV2.
 * Gauge and resource-download calls go to whichever overlay is current and are ignored when there
 * is none, and backgrounds set here are handed to each overlay as it is created.
 */
package com.cydavan.modules.overlay.overlayV2;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.cydavan.MainApplication;
import com.cydavan.R;
import com.cydavan.modules.LogWrapper;
import com.cydavan.modules.login.LoginManager;
import com.cydavan.modules.overlay.AbstractOverlayController;
import com.cydavan.modules.utils.RenderTypeHelper;
import com.cydavan.modules.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class OverlayControllerV2 extends AbstractOverlayController {
    private static final String TAG = "OverlayControllerV2";

    private static final int LOADING_TIMER = 60 * 1000;

    /**
     * Single shared controller, created lazily by getInstance, with a second null check under the
     * class lock so concurrent first calls build only one.
     */
    private static OverlayControllerV2 instance;

    private Map<String, String> overlayData;

    /**
     * Refreshed from MainApplication at the start of every updateUI, so each new overlay is built
     * on the activity current at that moment.
     */
    private static Activity activity;

    private OverlayUIV2 overlay;

    private int resBackground = R.drawable.bg;
    private BitmapDrawable themeBackgroundBitmap = null;
    /**
     * State seen by the previous updateUI; it decides whether an overlay of the same kind is
     * reused or rebuilt.
     */
    private OVERLAY_STATE beforeState = OVERLAY_STATE.NONE;

    public static OverlayControllerV2 getInstance() {
        try {
            if (instance == null) {
                synchronized (OverlayControllerV2.class) {
                    if (instance == null)
                        instance = new OverlayControllerV2();
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "getInstance : " + e);
        }
        return instance;
    }

    private OverlayControllerV2() {
        instance = this;
        overlayData = new HashMap<>();
    }

    @Override
    public void initProgressGauge() {
        if (null == overlay) {
            return;
        }
        overlay.initProgressGauge();
    }

    @Override
    public void updateProgressGauge(int percecnt) {
        if (null == overlay) {
            return;
        }
        overlay.setProgressPercentFromWeb(percecnt);
    }

    @Override
    public void show() {
        // Clearing both web view flags keeps the derived state away from NONE, so the overlay
        // stays or comes back, for example as INITIALIZE when nothing else is set.
        overlayData.put("webViewReady", "false");
        overlayData.put("webViewJavascriptInitialized", "false");
        updateUI();
    }

    @Override
	public void show(String keyword, boolean status) {
		overlayData.put("webViewReady", "false");
		overlayData.put("webViewJavascriptInitialized", "false");

		// The caller's flag is written after the reset, so passing "webViewReady" with true here
		// overrides the reset value.
		overlayData.put(keyword, String.valueOf(status));

		updateUI();
	}

    @Override
    public void showOverlayInit() {
        overlayData.put("webViewReady", "false");
        overlayData.put("webViewJavascriptInitialized", "false");
        updateUI();
    }

    // marks the mobile config as fetched, which switches the overlay to the progress gauge
    @Override
    public void showProgress() {
        overlayData.put("webViewReady", "false");
        overlayData.put("webViewJavascriptInitialized", "false");
        // With the web view flags just cleared, the derived state becomes CONNECTING unless
        // connectionFailed or casinoUnavailable is true. Clearing mlogin on Ejecta2 keeps a later
        // logout, which clears mobileConfigFetched, from landing in MLOGIN.
        overlayData.put("mobileConfigFetched", "true");
        if (RenderTypeHelper.isEjecta2()) {
            overlayData.put("mlogin", "false");
        }
        updateUI();
    }

    @Override
    public void hideConnectionFail() {
        // Redraws only when the failure screen is the one showing; otherwise the flag is cleared
        // quietly and takes effect at the next updateUI.
        if (getOverlayState() == OVERLAY_STATE.CONNECTION_FAIL) {
            overlayData.put("connectionFailed", "false");
            updateUI();
        } else {
            overlayData.put("connectionFailed", "false");
        }
    }

    @Override
    public void showOverlayLogout() {
        overlayData.put("webViewReady", "false");
        overlayData.put("webViewJavascriptInitialized", "false");
        // With mobileConfigFetched false, the state becomes MLOGIN when mlogin is true and
        // INITIALIZE otherwise, unless a failure or maintenance flag is set.
        overlayData.put("mobileConfigFetched", "false");
        updateUI();
    }

    @Override
    public void hide() {
        try {
            final Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Hides at once when the gauge has reached 100, when the overlay has no gauge
                    // (including when there is no overlay at all), or when the login manager
                    // reports an auth of "NONE". Setting all three readiness flags and clearing
                    // both error flags makes the state NONE.
                    if (getProgressGaugePercent() >= 100 || !getIsProgressGauge()
                            || "NONE".equals(LoginManager.getInstance().getAuthAs())) {
                        overlayData.put("webViewReady", "true");
                        overlayData.put("webViewJavascriptInitialized", "true");
                        overlayData.put("mobileConfigFetched", "true");
                        overlayData.put("connectionFailed", "false");
                        overlayData.put("casinoUnavailable", "false");
                        updateUI();
                    } else {
                        // wait for the progress gauge to finish before hiding
                        if (getOverlayState() != OVERLAY_STATE.NONE) {
                            // Re-posts this same runnable every 100 ms until the gauge completes;
                            // polling stops if the state reaches NONE by another path.
                            handler.postDelayed(this, 100);
                        }
                    }
                }
            });
        } catch (Exception e) {
            LogWrapper.getInstance().sendAWSKinesisFireHoseForError("Exception " + e.toString(), "OverlayControllerV2::hide");
        }
    }

    @Override
    public void forceHide() {
        // Unlike hide(), skips the gauge wait, but leaves the overlay alone while the mobile-login
        // screen is showing.
        if (getCurrentOverlayState() == OVERLAY_STATE.MLOGIN) return;
        overlayData.put("webViewReady", "true");
        overlayData.put("webViewJavascriptInitialized", "true");
        overlayData.put("mobileConfigFetched", "true");
        overlayData.put("connectionFailed", "false");
        overlayData.put("casinoUnavailable", "false");
        updateUI();
    }

    @Override
    public void setData(String key, boolean value) {
        overlayData.put(key, String.valueOf(value));
        updateUI();
    }

    /**
     * Stores a flag without redrawing, so several flags can be changed before one setData or show
     * call applies them all.
     */
    @Override
    public void onlySetData(String key, boolean value) {
        overlayData.put(key, String.valueOf(value));
    }

    @Override
    public int getBackgroundResourceID() {
        return resBackground;
    }

    @Override
    public BitmapDrawable getBackground() {
        return themeBackgroundBitmap;
    }

    @Override
    public OVERLAY_STATE getCurrentOverlayState() {
        return getOverlayState();
    }

    @Override
    public float getProgressGaugePercent() {
        if(null == overlay) {
            return 0.0f;
        }
        return overlay.getProgressGaugePercent();
    }

    public boolean getIsProgressGauge() {
        if(null == overlay) {
            return false;
        }
        return overlay.getIsProgressGauge();
    }

    @Override
    public void setBackground(int res) {
        // Only stored: it applies to the next overlay that updateUI creates, and a theme bitmap,
        // when set, wins over this resource.
        resBackground = res;
    }

    @Override
    public void setBackground(BitmapDrawable background) {
        themeBackgroundBitmap = background;
    }

    /**
     * Runs one caller at a time, so overlay and beforeState are read and replaced together. For
     * example, going from CONNECTING to CONNECTION_FAIL hides the LoadingV2 and shows a new
     * ConnectionFailV2. A second call while still failing finds beforeState equal and does
     * nothing, and moving on to LOADING replaces the failure screen with a new LoadingV2.
     */
    private synchronized void updateUI() {
        activity = MainApplication.getActivity();
        OVERLAY_STATE state = this.getOverlayState();

        switch (state) {
            case INITIALIZE:
                // INITIALIZE always rebuilds the loading overlay, even when a LoadingV2 is already
                // showing.
                if (overlay != null) {
                    overlay.hide();
                    overlay = null;
                }
                if (overlay == null) {
                    overlay = new LoadingV2(activity);
                    if (themeBackgroundBitmap != null) {
                        overlay.setBackground(themeBackgroundBitmap);
                    } else {
                        overlay.setBackground(resBackground);
                    }
                }
                overlay.show(state);
                break;
            case LOADING:
            case CONNECTING:
                // A loading overlay left from INITIALIZE, LOADING or CONNECTING is reused; only
                // the failure, maintenance and mobile-login screens are torn down first.
                // show(state) is called on every pass, so the loading overlay receives each new
                // state.
                if (overlay != null && (beforeState == OVERLAY_STATE.CONNECTION_FAIL || beforeState == OVERLAY_STATE.MAINTENANCE || beforeState == OVERLAY_STATE.MLOGIN)) {
                    overlay.hide();
                    overlay = null;
                }
                if (overlay == null) {
                    overlay = new LoadingV2(activity);
                    if (themeBackgroundBitmap != null) {
                        overlay.setBackground(themeBackgroundBitmap);
                    } else {
                        overlay.setBackground(resBackground);
                    }
                }
                overlay.show(state);
                break;
            case MAINTENANCE:
                if (overlay != null && beforeState != OVERLAY_STATE.MAINTENANCE) {
                    overlay.hide();
                    overlay = null;
                }
                if (overlay == null) {
                    overlay = new MaintenanceV2(activity);
                    if (themeBackgroundBitmap != null) {
                        overlay.setBackground(themeBackgroundBitmap);
                    } else {
                        overlay.setBackground(resBackground);
                    }
                    // show() runs only when the screen is created, so repeated updates while in
                    // MAINTENANCE leave it untouched.
                    overlay.show();
                }
                break;
            case CONNECTION_FAIL:
                if (overlay != null && beforeState != OVERLAY_STATE.CONNECTION_FAIL) {
                    overlay.hide();
                    overlay = null;
                }
                if (overlay == null) {
                    overlay = new ConnectionFailV2(activity);
                    if (themeBackgroundBitmap != null) {
                        overlay.setBackground(themeBackgroundBitmap);
                    } else {
                        overlay.setBackground(resBackground);
                    }
                    overlay.show();
                }
                break;
            case NONE:
                if (overlay != null) {
                    overlay.hide();
                    overlay = null;
                }
                break;
            case MLOGIN:
                // Staying in MLOGIN, the existing overlay is kept and no new MLogin is created.
                if (overlay != null && beforeState != OVERLAY_STATE.MLOGIN) {
                    overlay.hide();
                    overlay = null;
                }
                if (overlay == null) {
                    overlay = new MLogin(activity);
                    if (themeBackgroundBitmap != null) {
                        overlay.setBackground(themeBackgroundBitmap);
                    } else {
                        overlay.setBackground(resBackground);
                    }
                    overlay.show();
                }
                break;
            default:
                break;
        }
        // Recorded after the switch so the next call compares against this one; the default branch
        // also updates it.
        beforeState = state;
    }

    private OVERLAY_STATE getOverlayState() {
        // Checks run in priority order: connection failure, then maintenance, then all three
        // readiness flags for NONE. Below that, reloadCasino gives INITIALIZE, config plus
        // JavaScript gives LOADING, config alone gives CONNECTING, and mlogin gives MLOGIN. For
        // example, connectionFailed true with every readiness flag true still gives
        // CONNECTION_FAIL.
        OVERLAY_STATE state = OVERLAY_STATE.INITIALIZE;
        if (StringUtils.equals("true", overlayData.get("connectionFailed"))) {
            state = OVERLAY_STATE.CONNECTION_FAIL;
        } else if (StringUtils.equals("true", overlayData.get("casinoUnavailable"))) {
            state = OVERLAY_STATE.MAINTENANCE;
        } else if (StringUtils.equals("true", overlayData.get("webViewReady"))
                && StringUtils.equals("true", overlayData.get("webViewJavascriptInitialized"))
                && StringUtils.equals("true", overlayData.get("mobileConfigFetched"))) {
            state = OVERLAY_STATE.NONE;
        } else if (StringUtils.equals("true", overlayData.get("reloadCasino"))) {
            state = OVERLAY_STATE.INITIALIZE;
        } else if (StringUtils.equals("true", overlayData.get("mobileConfigFetched"))
                && StringUtils.equals("true", overlayData.get("webViewJavascriptInitialized"))) {
            state = OVERLAY_STATE.LOADING;
        } else if (StringUtils.equals("true", overlayData.get("mobileConfigFetched"))) {
            state = OVERLAY_STATE.CONNECTING;
        } else if (StringUtils.equals("true", overlayData.get("mlogin"))) {
            state = OVERLAY_STATE.MLOGIN;
        } else {
            state = OVERLAY_STATE.INITIALIZE;
        }

        return state;
    }

    @Override
    public void showResourceDownload() {
        // Forwarded to the current overlay only; with no overlay the request is dropped, not
        // remembered.
        if (overlay != null) {
            overlay.setResourcedownloadText(true);
        }
    }

    @Override
    public void stopShowResourceDownload() {
        if (overlay != null) {
            overlay.setResourcedownloadText(false);
        }
    }

}
