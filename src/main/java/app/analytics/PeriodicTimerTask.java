/*
 * Runs a periodic timer step. After manager.verifyThread, it passes the current
 * SystemClock.elapsedRealtime reading to the owning timer's handle with both flags false, then
 * records a fresh reading in the app's session recorder.
 */
package app.analytics;

import android.os.SystemClock;

public final class PeriodicTimerTask extends RendererToggleListener {
    public final SessionTimer owner;

    public PeriodicTimerTask(SessionTimer timer, TaskHost host) {
        super(host);
        this.owner = timer;
    }

    @Override // measurement.RendererToggleListener
    public final void execute() {
        SessionTimer timer = this.owner;
        SessionManager manager = timer.manager;
        manager.verifyThread();
        AppContext appContext = manager.app;
        appContext.clock.getClass();
        long elapsedRealtime = SystemClock.elapsedRealtime();
        timer.handle(elapsedRealtime, false, false);
        TimeRecorder recorder = appContext.sessionRecorder();
        // The clock is read a second time, so the recorded time can be slightly later than the one
        // passed to handle.
        appContext.clock.getClass();
        recorder.record(SystemClock.elapsedRealtime());
    }
}
