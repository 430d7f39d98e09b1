/*
 * Polls every 100 ms through the handler while the progress-bar loading screen is still filling,
 * then marks loading as finished and applies the status.
 */
package app.status;

import android.os.Handler;

import app.bridge.DoubledownBridge;

import java.util.HashMap;

public final class StatusPoller implements Runnable {
    public final AppStatusManager manager;
    public final Handler handler;

    public StatusPoller(AppStatusManager manager, Handler handler) {
        this.manager = manager;
        this.handler = handler;
    }

    @Override
    public final void run() {
        final int loginType = DoubledownBridge.getInstance().getLoginType();
        ViewOverlay view = this.manager.view;
        HashMap<String, String> hashMap = this.manager.flags;

        boolean isProgressComplete = (view == null ? 0.0F : view.getProgress()) >= 100.0F;

        // Polling continues only for an active LoadingView below 100 with a login type other than
        // 1; with no overlay or an indicator screen it finishes at once. It also stops
        // rescheduling once the status reads NONE.
        if (!isProgressComplete && (view == null ? false : view.isActive()) && loginType != 1) {
            if (this.manager.getStatus() != AppStatus.Status.NONE) {
                this.handler.postDelayed(this, 100L);
            }
        } else {
            // These values make getStatus return NONE, whatever reloadCasino holds.
            hashMap.put("webViewReady", "true");
            hashMap.put("webViewJavascriptInitialized", "true");
            hashMap.put("mobileConfigFetched", "true");
            hashMap.put("connectionFailed", "false");
            hashMap.put("casinoUnavailable", "false");
            this.manager.applyStatus();
        }
    }
}
