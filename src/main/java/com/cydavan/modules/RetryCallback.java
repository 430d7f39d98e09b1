/*
 * Error listener for postLog: it resends on the main thread only while the count minus one is at
 * least 1, so 3 resends with 2, 2 resends with 1, and 1 stops, giving three attempts on an
 * all-error path.
 */
package com.cydavan.modules;

import android.os.Handler;
import android.os.Looper;

import com.cydavan.modules.utils.RequestQueue;

public final class RetryCallback implements RequestQueue.ResponseListener {
    public final ClientLogger logger;
    public final int retryCount;
    public final String message;

    public RetryCallback(int retryCount, ClientLogger logger, String message) {
        this.logger = logger;
        this.retryCount = retryCount;
        this.message = message;
    }

    @Override
    public final void onResponse(int statusCode, String payload) {
        if (this.retryCount - 1 < 1) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new LogResendTask(this.retryCount, this.logger, this.message));
    }
}
