// Stand-in for the Zendesk SDK's logger (com.zendesk.logger.Logger): when logging is on, the Zendesk
// stand-ins write their messages to the Android log.
package com.zendesk.logger;

import android.util.Log;

public final class Logger {
    private static boolean loggable = false;

    private Logger() {
    }

    public static void setLoggable(boolean loggable) {
        Logger.loggable = loggable;
    }

    public static void d(String tag, String message) {
        if (loggable) {
            Log.d(tag, message);
        }
    }
}
