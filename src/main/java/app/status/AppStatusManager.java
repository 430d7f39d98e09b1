/*
 * Turns a map of string flags into one loading status and shows the matching overlay over the
 * current activity. getStatus derives the status from the flags. applyStatus, which is
 * synchronized, maps that status to a LoadingView, MaintenanceView or ConnectionFailView held in
 * view, keeps or dismisses the previous overlay according to lastStatus, and records the new
 * status. The single instance comes from Holder, and StatusPoller writes the final flags and calls
 * applyStatus when loading ends.
 */
package app.status;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;

import com.cydavan.MainApplication;
import com.cydavan.R;

import netutil.CommonUtils;

import java.util.HashMap;

public final class AppStatusManager extends AppStatus {
    public ViewOverlay view;
    /**
     * Drawable resource for overlay backgrounds, used only while background is null; a loaded
     * bitmap takes precedence.
     */
    public int backgroundRes;
    public BitmapDrawable background;
    /**
     * Status applied by the previous applyStatus call; it decides whether an existing overlay may
     * stay.
     */
    public AppStatus.Status lastStatus;
    /**
     * Flag values are strings, and a flag counts only when its value equals "true".
     */
    public HashMap<String, String> flags;

    /**
     * Checks run in priority order: a connection failure beats unavailability, both beat
     * readiness, and reloadCasino set to "true" skips the LOADING and CONNECTING cases. For
     * example, mobileConfigFetched and webViewJavascriptInitialized set to "true" with
     * webViewReady unset give LOADING, or INITIALIZE if reloadCasino is also "true".
     */
    public final AppStatus.Status getStatus() {
        HashMap<String, String> flags = this.flags;

        if (CommonUtils.equalsSafe("true", flags.get("connectionFailed"))) {
            return AppStatus.Status.CONNECTION_FAIL;
        }

        if (CommonUtils.equalsSafe("true", flags.get("casinoUnavailable"))) {
            return AppStatus.Status.MAINTENANCE;
        }

        if (CommonUtils.equalsSafe("true", flags.get("webViewReady")) &&
                CommonUtils.equalsSafe("true", flags.get("webViewJavascriptInitialized")) &&
                CommonUtils.equalsSafe("true", flags.get("mobileConfigFetched"))) {
            return AppStatus.Status.NONE;
        }

        if (!CommonUtils.equalsSafe("true", flags.get("reloadCasino"))) {
            if (CommonUtils.equalsSafe("true", flags.get("mobileConfigFetched")) &&
                    CommonUtils.equalsSafe("true", flags.get("webViewJavascriptInitialized"))) {
                return AppStatus.Status.LOADING;
            } else if (CommonUtils.equalsSafe("true", flags.get("mobileConfigFetched"))) {
                return AppStatus.Status.CONNECTING;
            }
        }

        return AppStatus.Status.INITIALIZE;
    }

    /**
     * Each new overlay gets background or backgroundRes before show or showScreen, because the
     * views apply them only when they build.
     */
    public final synchronized void applyStatus() {
        Activity activity = MainApplication.getActivity();
        AppStatus.Status status = this.getStatus();

        // Cases are Status ordinals, so reordering that enum changes which overlay each status
        // gets.
        switch (status.ordinal()) {
            // Ordinal 0 only tears down any overlay.
            case 0:
                if (this.view != null) {
                    this.view.dismiss();
                    this.view = null;
                }
                break;

            // Ordinal 1 always replaces the overlay with a fresh LoadingView, even when one is
            // already showing.
            case 1:
                if (this.view != null) {
                    this.view.dismiss();
                    this.view = null;
                }

                if (this.view == null) {
                    LoadingView loading = new LoadingView(activity);
                    this.view = loading;

                    if (this.background != null) {
                        loading.setBackground(this.background);
                    } else {
                        loading.setBackgroundRes(backgroundRes);
                    }
                }

                this.view.show();
                break;

            case 2:
            case 3:
                // Ordinals 2 and 3 keep the current overlay unless it was an error screen, so a
                // running loading screen and its progress survive a switch between these two.
                if (this.view != null && (this.lastStatus == AppStatus.Status.CONNECTION_FAIL || this.lastStatus == AppStatus.Status.MAINTENANCE)) {
                    this.view.dismiss();
                    this.view = null;
                }

                if (this.view == null) {
                    LoadingView loading = new LoadingView(activity);
                    this.view = loading;
                    if (this.background != null) {
                        loading.setBackground(this.background);
                    } else {
                        loading.setBackgroundRes(backgroundRes);
                    }
                }

                this.view.show();
                break;

            case 4:
                // Only an overlay left by a MAINTENANCE status is kept; any other overlay is
                // replaced by the maintenance screen, which is built once and then left in place.
                if (this.view != null && this.lastStatus != AppStatus.Status.MAINTENANCE) {
                    this.view.dismiss();
                    this.view = null;
                }

                if (this.view == null) {
                    MaintenanceView view = new MaintenanceView(activity);
                    view.backgroundRes = R.drawable.bg;
                    view.background = null;

                    this.view = view;

                    if (this.background != null) {
                        view.background = this.background;
                    } else {
                        view.backgroundRes = backgroundRes;
                    }

                    view.showScreen();
                }
                break;

            case 5:
                // The connection-failure screen follows the same pattern and is kept only if the
                // last status was CONNECTION_FAIL.
                if (this.view != null && this.lastStatus != AppStatus.Status.CONNECTION_FAIL) {
                    this.view.dismiss();
                    this.view = null;
                }

                if (this.view == null) {
                    ConnectionFailView view = new ConnectionFailView(activity);

                    view.backgroundRes = R.drawable.bg;
                    view.background = null;

                    this.view = view;

                    if (this.background != null) {
                        view.background = this.background;
                    } else {
                        view.backgroundRes = backgroundRes;
                    }

                    view.showScreen();
                }

                break;
        }

        // Recorded after the switch, so the next call compares against this status.
        this.lastStatus = status;
    }

    /**
     * Holder's static initializer runs once, under the JVM's class-initialization lock, the first
     * time Holder is used.
     */
    public static final class Holder {
        public static final AppStatusManager INSTANCE;

        static {
            AppStatusManager manager = new AppStatusManager();
            manager.backgroundRes = R.drawable.bg;
            manager.background = null;
            // The manager starts with no flags, so the first getStatus returns INITIALIZE.
            manager.lastStatus = AppStatus.Status.NONE;
            manager.flags = new HashMap<>();
            INSTANCE = manager;
        }
    }

}
