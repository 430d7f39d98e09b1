/*
 * A Runnable that passes an orientation string to MainActivity.updateOrientation along with the
 * bridge's sender, so the call can be deferred.
 */
package com.cydavan.modules.doubledownbridge.webviewMessageHandler;

import com.cydavan.MainActivity;

public final class UpdateOrientationTask implements Runnable {
    public final WebviewBridge handler;
    public final MainActivity activity;
    public final String orientation;

    @Override
    public final void run() {
        // handler.sender is read when the task runs, not when it is built.
        this.activity.updateOrientation(this.orientation, this.handler.sender);
    }

    public UpdateOrientationTask(WebviewBridge handler, MainActivity activity, String str) {
        this.handler = handler;
        this.activity = activity;
        this.orientation = str;
    }
}
