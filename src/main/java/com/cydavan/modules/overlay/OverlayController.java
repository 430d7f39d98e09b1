/*
 * Singleton that turns a map of string flags into one overlay state and keeps exactly one matching
 * panel on screen. Each public call writes "true" or "false" flags into overlayData and, in most
 * cases, calls updateUI(), which derives the state in getOverlayState(), swaps the panel when its
 * kind must change and records beforeState for the next comparison. Background choices are stored
 * here and applied only to panels created afterwards. hide() differs from the others: it polls on
 * the main thread until the progress gauge allows the overlay to close.
 */
package com.cydavan.modules.overlay;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;

import com.cydavan.MainApplication;
import com.cydavan.R;
import com.cydavan.modules.LogWrapper;
import com.cydavan.modules.doubledownbridge.DoubledownBridge;
import com.cydavan.modules.login.api.AuthType;
import com.cydavan.modules.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class OverlayController extends AbstractOverlayController {

    private static final String TAG = "OverlayControllerV2";

    /**
     * The holder class creates the instance lazily and once, through class initialization.
     */
    public static OverlayController getInstance() {
        return Holder.instance;
    }

    /**
     * The panel currently on screen, or null when none is shown.
     */
    private OverlayUI overlay;

    private int resBackground = R.drawable.bg;
    private BitmapDrawable themeBackgroundBitmap = null;

    /**
     * State reached by the last updateUI(), used to decide whether the current panel can be
     * reused.
     */
    private OVERLAY_STATE beforeState = OVERLAY_STATE.NONE;

    /**
     * Flags keyed by OverlayMessages constants; a key never written reads as null, which is not
     * "true".
     */
    private Map<String, String> overlayData = new HashMap<>();

    private OverlayController() {
    }

    @Override
    public void initProgressGauge() {
        // Before any panel exists, the call is dropped rather than queued.
        if (overlay == null) {
            return;
        }
        overlay.initProgressGauge();
    }

    @Override
    public void updateProgressGauge(int progressRate) {
        if (overlay == null) {
            return;
        }

        overlay.setProgressPercentFromWeb(progressRate);
    }

    @Override
    public void show() {
        // Setting both web view flags to "false" keeps getOverlayState() away from NONE, so a
        // panel is shown unless a failure or unavailable flag takes precedence.
        overlayData.put(OverlayMessages.WEBVIEW_READY, "false");
        overlayData.put(OverlayMessages.WEBVIEW_JAVASCRIPT_INITIALIZED, "false");
        updateUI();
    }

    @Override
    public void show(String msg, boolean isSet) {
        overlayData.put(OverlayMessages.WEBVIEW_READY, "false");
        overlayData.put(OverlayMessages.WEBVIEW_JAVASCRIPT_INITIALIZED, "false");
        // Written after the resets, so a caller passing one of those keys overrides the reset
        // value.
        overlayData.put(msg, String.valueOf(isSet));
        updateUI();
    }

    @Override
    public void showOverlayInit() {
        overlayData.put(OverlayMessages.WEBVIEW_READY, "false");
        overlayData.put(OverlayMessages.WEBVIEW_JAVASCRIPT_INITIALIZED, "false");
        updateUI();
    }

    @Override
    public void showProgress() {
        overlayData.put(OverlayMessages.WEBVIEW_READY, "false");
        overlayData.put(OverlayMessages.WEBVIEW_JAVASCRIPT_INITIALIZED, "false");
        // With config fetched but JavaScript not initialized, the state becomes CONNECTING, or
        // INITIALIZE if RELOAD_CASINO is "true", unless a failure flag is set.
        overlayData.put(OverlayMessages.MOBILE_CONFIG_FETCHED, "true");
        updateUI();
    }

    @Override
    public void hideConnectionFail() {
        // The state is CONNECTION_FAIL only while that flag is "true", so clearing it changes the
        // screen only here; otherwise the flag was already not "true" and no redraw is needed.
        if (getOverlayState() == OVERLAY_STATE.CONNECTION_FAIL) {
            overlayData.put(OverlayMessages.CONNECTION_FAIL, "false");
            updateUI();
        } else {
            overlayData.put(OverlayMessages.CONNECTION_FAIL, "false");
        }
    }

    @Override
    public void showOverlayLogout() {
        overlayData.put(OverlayMessages.WEBVIEW_READY, "false");
        overlayData.put(OverlayMessages.WEBVIEW_JAVASCRIPT_INITIALIZED, "false");
        // With all three readiness flags false, the state resolves to INITIALIZE unless a failure
        // flag is set.
        overlayData.put(OverlayMessages.MOBILE_CONFIG_FETCHED, "false");
        updateUI();
    }

    @Override
    public void hide() {
        // While a logged-in progress gauge is still running, retry every 100 ms until it completes
        try {
            // A main-looper handler makes the check run on the main thread and lets the runnable
            // repost itself.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                public void run() {
                    AuthType type = DoubledownBridge.getInstance().getAuthType();
                    // The overlay may close once the gauge reaches 100, when no gauge is running,
                    // or when the auth type is NONE; these flag values are exactly the ones
                    // getOverlayState() maps to NONE.
                    if ((getProgressGaugePercent() >= 100f) || (!getIsProgressGauge()) || (AuthType.NONE.equals(type))) {
                        overlayData.put(OverlayMessages.WEBVIEW_READY, "true");
                        overlayData.put(OverlayMessages.WEBVIEW_JAVASCRIPT_INITIALIZED, "true");
                        overlayData.put(OverlayMessages.MOBILE_CONFIG_FETCHED, "true");
                        overlayData.put(OverlayMessages.CONNECTION_FAIL, "false");
                        overlayData.put(OverlayMessages.CASINO_UNAVAILABLE, "false");
                        updateUI();
                    } else {
                        // Polling stops once something else, such as forceHide(), has already
                        // brought the state to NONE.
                        if (getOverlayState() != OVERLAY_STATE.NONE) {
                            // Runs the same runnable again after 100 ms.
                            handler.postDelayed(this, 100);
                        }
                    }
                }
            });
        } catch (Exception e) {
            LogWrapper.getInstance().sendAWSKinesisFireHoseForError("Exception " + e.toString(), "OverlayController.hide");
        }
    }

    @Override
    public void forceHide() {
        // Same flag values as hide() sets on completion, but applied at once without waiting for
        // the gauge.
        overlayData.put(OverlayMessages.WEBVIEW_READY, "true");
        overlayData.put(OverlayMessages.WEBVIEW_JAVASCRIPT_INITIALIZED, "true");
        overlayData.put(OverlayMessages.MOBILE_CONFIG_FETCHED, "true");
        overlayData.put(OverlayMessages.CONNECTION_FAIL, "false");
        overlayData.put(OverlayMessages.CASINO_UNAVAILABLE, "false");
        updateUI();
    }

    @Override
    public void setData(String msg, boolean isSet) {
        overlayData.put(msg, String.valueOf(isSet));
        updateUI();
    }

    @Override
    public void onlySetData(String msg, boolean isSet) {
        // No redraw here; the flag is read by the next call that reaches updateUI().
        overlayData.put(msg, String.valueOf(isSet));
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
    public float getProgressGaugePercent() {
        // With no panel the gauge reads 0, but getIsProgressGauge() is then false, so hide() still
        // closes.
        if (overlay == null) {
            return 0f;
        }
        return overlay.getProgressGaugePercent();
    }

    public boolean getIsProgressGauge() {
        if (overlay == null) {
            return false;
        }
        return overlay.getIsProgressGauge();
    }

    @Override
    public void setBackground(int id) {
        resBackground = id;
    }

    @Override
    public void setBackground(BitmapDrawable bitmapBackground) {
        themeBackgroundBitmap = bitmapBackground;
    }

    /**
     * Synchronized so concurrent calls on the singleton change overlay and beforeState together.
     */
    private synchronized void updateUI() {
        Activity myActivity = MainApplication.getActivity();
        OVERLAY_STATE nowState = getOverlayState();

        switch (nowState) {
            // INITIALIZE always replaces the panel with a fresh Loading, even when one is already
            // shown.
            case INITIALIZE:
                if (overlay != null) {
                    overlay.hide();
                    overlay = null;
                }
                if (overlay == null) {
                    overlay = new Loading(myActivity);
                    if (themeBackgroundBitmap != null) {
                        overlay.setBackground(themeBackgroundBitmap);
                    } else {
                        overlay.setBackground(resBackground);
                    }
                }

                overlay.show(nowState);
                break;

            case CONNECTING:
            case LOADING:
                // A Loading panel left over from INITIALIZE, CONNECTING or LOADING is reused and
                // only told the new state; a failure or maintenance panel is torn down first.
                if (overlay != null && (beforeState == OVERLAY_STATE.CONNECTION_FAIL || beforeState == OVERLAY_STATE.MAINTENANCE)) {
                    overlay.hide();
                    overlay = null;
                }

                if (overlay == null) {

                    overlay = new Loading(myActivity);
                    if (themeBackgroundBitmap != null) {
                        overlay.setBackground(themeBackgroundBitmap);
                    } else {
                        overlay.setBackground(resBackground);
                    }
                }

                overlay.show(nowState);
                break;

            case CONNECTION_FAIL:
                // A panel already in this state is kept, and show() runs only on creation, so
                // repeated updates never stack a second panel.
                if (overlay != null && beforeState != OVERLAY_STATE.CONNECTION_FAIL) {
                    overlay.hide();
                    overlay = null;
                }
                if (overlay == null) {
                    overlay = new ConnectionFail(myActivity);
                    if (themeBackgroundBitmap != null) {
                        overlay.setBackground(themeBackgroundBitmap);
                    } else {
                        overlay.setBackground(resBackground);
                    }
                    overlay.show();
                }
                break;

            case MAINTENANCE:
                if (overlay != null && beforeState != OVERLAY_STATE.MAINTENANCE) {
                    overlay.hide();
                    overlay = null;
                }
                if (overlay == null) {
                    overlay = new Maintenance(myActivity);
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
        }

        // Recorded after the switch so the next call compares against what is now displayed.
        beforeState = nowState;
    }

    /**
     * Checks run in priority order: CONNECTION_FAIL beats CASINO_UNAVAILABLE, which beats full
     * readiness. For example, a connection failure with all readiness flags "true" still yields
     * CONNECTION_FAIL, and RELOAD_CASINO matters only when the overlay is not fully ready.
     */
    private OVERLAY_STATE getOverlayState() {
        if (StringUtils.equals("true", overlayData.get(OverlayMessages.CONNECTION_FAIL))) {
            return OVERLAY_STATE.CONNECTION_FAIL;
        } else if (StringUtils.equals("true", overlayData.get(OverlayMessages.CASINO_UNAVAILABLE))) {
            return OVERLAY_STATE.MAINTENANCE;
        } else if (StringUtils.equals("true", overlayData.get(OverlayMessages.WEBVIEW_READY))
                && StringUtils.equals("true", overlayData.get(OverlayMessages.WEBVIEW_JAVASCRIPT_INITIALIZED))
                && StringUtils.equals("true", overlayData.get(OverlayMessages.MOBILE_CONFIG_FETCHED))) {
            return OVERLAY_STATE.NONE;
        } else if (StringUtils.equals("true", overlayData.get(OverlayMessages.RELOAD_CASINO))) {
            return OVERLAY_STATE.INITIALIZE;
        } else if (StringUtils.equals("true", overlayData.get(OverlayMessages.MOBILE_CONFIG_FETCHED))
                && StringUtils.equals("true", overlayData.get(OverlayMessages.WEBVIEW_JAVASCRIPT_INITIALIZED))) {
            return OVERLAY_STATE.LOADING;
        } else if (StringUtils.equals("true", overlayData.get(OverlayMessages.MOBILE_CONFIG_FETCHED))) {
            return OVERLAY_STATE.CONNECTING;
        } else {
            // An empty map, before any flag is set, resolves here to INITIALIZE.
            return OVERLAY_STATE.INITIALIZE;
        }
    }

    private static class Holder {
        static final OverlayController instance = new OverlayController();
    }
}
