/*
 * Resends a log line by calling postLog with its level reduced by one, so a task built with 3
 * posts with 2.
 */
package com.cydavan.modules;

public final class LogResendTask implements Runnable {
    public final ClientLogger logger;
    public final String message;
    public final int level;

    public LogResendTask(int level, ClientLogger logger, String message) {
        this.logger = logger;
        this.message = message;
        this.level = level;
    }

    @Override
    public final void run() {
        this.logger.postLog(this.level - 1, this.message);
    }
}
