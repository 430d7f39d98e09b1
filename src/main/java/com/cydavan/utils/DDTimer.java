package com.cydavan.utils;

import java.util.HashMap;

/**
 * General purpose timer.
 *
 */
public class DDTimer {
    private static final long UNSET = 0;
    public static final String TAG = "DDTimer";
    private static HashMap<String, DDTimer> sTimers;
    private long mStartTime;
    private long mStopTime;
    private String mName;

    public static DDTimer createTimer(final String name) {
        if (sTimers == null)
            sTimers = new HashMap<String, DDTimer>(10);
        DDTimer timer = new DDTimer(name);
        sTimers.put(name, timer);
        return timer;
    }

    public static DDTimer getTimer(final String name) {
        return (sTimers == null ? null : sTimers.get(name));
    }

    private DDTimer(final String name) {
        mName = name;
        reset();
    }

    /**
     * Starts the timer. It is meant to be called while the timer is stopped or reset;
     * the time spent stopped is not counted.
     *
     * @return this
     */
    public DDTimer start() {
        mStartTime += System.nanoTime() - mStopTime;
        mStopTime = UNSET;
        return this;
    }

    /**
     * Stops the timer.
     *
     * @return this
     */
    public DDTimer stop() {
        mStopTime = System.nanoTime();
        return this;
    }

    /**
     * Resets the timers state.
     *
     * @return this
     */
    public DDTimer reset() {
        mStopTime = UNSET;
        mStartTime = UNSET;
        return this;
    }

    /**
     * Returns elapsed time since the start. If the timer is stopped, the elapsed time to the stop
     * time is computed; if not the elapsed is computed up to the current time.
     *
     * @return elapsed time
     */
    public long elapsedTime() {
        long endTime = (mStopTime != UNSET ? mStopTime : System.nanoTime());
        return endTime - mStartTime;
    }

    public long getStartTime() {
        return mStartTime;
    }

    public long getStopTime() {
        return mStopTime;
    }

    public String getName() {
        return mName;
    }
}
