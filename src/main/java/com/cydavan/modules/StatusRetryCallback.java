/*
 * Success listener for postLog: any status other than 200 resends on the main thread while the
 * count is at least 1, so counts 3, 2 and 1 each resend and 0 stops, allowing four attempts.
 */
package com.cydavan.modules;

import android.os.Handler;
import android.os.Looper;

import com.cydavan.modules.utils.RequestQueue;

public final class StatusRetryCallback implements RequestQueue.ResponseListener {
    public final ClientLogger logger;
    public final int retryCount;
    public final String message;

    public StatusRetryCallback(int retryCount, ClientLogger logger, String message) {
        this.logger = logger;
        this.retryCount = retryCount;
        this.message = message;
    }

    @Override
    public final void onResponse(int statusCode, String payload) {
        if (statusCode != 200 && this.retryCount >= 1) {
            new Handler(Looper.getMainLooper()).post(new LogResendTask(this.retryCount, this.logger, this.message));
        }
    }
}
