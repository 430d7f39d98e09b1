/*
 * Collects app startup timings into a shared static map and reports device facts. startTimer
 * creates and starts a named DDTimer, and notes the wall-clock time when the base-time key is
 * used. recordStartupTime later stops that timer and turns its elapsed value into a
 * start/end/duration TimeMetric. It stores the metric in startupMetrics under the same key, with
 * times made relative to that base. The base-time timer should therefore start before the others;
 * clearStartupMetrics empties the map and zeroes the base.
 */
package com.cydavan.tracking;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.util.Log;

import com.cydavan.tracking.metric.TimeMetric;
import com.cydavan.utils.DDTimer;

import java.util.HashMap;

/**
 * A utility class for converting time stamp
 */
public class MetricsUtils {
    public static final String  TAG = "MetricsUtils";
    /**
     * Keyed by timer name, holding TimeMetric values; being static, it is one map shared by every
     * caller.
     */
    public static HashMap<String, Object> startupMetrics = new HashMap();
    /**
     * Wall-clock milliseconds captured when the base-time timer starts; 0 means unset, in which
     * case conversions leave times unchanged.
     */
    public static long baseStartTime = 0;

    /**
     * Starts the timer for the given key unless it is already running.
     * @param timerKey name of the timer
     */
    public static void startTimer(String timerKey) {

        // Returning early when a timer exists means a second call neither restarts it nor moves
        // baseStartTime.
        DDTimer timer = DDTimer.getTimer(timerKey);
        if (timer != null) {
            Log.d(TAG, timerKey + " is already started");
            return;
        }

        // set base time
        if (timerKey.equals(TrackingConstants.TIMING_BASE_TIME))
            baseStartTime = System.currentTimeMillis();
        DDTimer createdTimer = DDTimer.createTimer(timerKey);
        createdTimer.start();

    }

    /**
     * Keeps the duration and shifts both ends back by baseStartTime, e.g. 2000..5000 with base
     * 1000 becomes 1000..4000.
     */
    public static TimeMetric convertRelativelyToBaseTime(TimeMetric oldTimeMetric) {

        // subtract base time to transform absolute time to relative time
        long relativeStartTime = oldTimeMetric.getStartTime() - baseStartTime;
        long relativeEndTime = oldTimeMetric.getEndTime() - baseStartTime;
        TimeMetric timeMetric = new TimeMetric(relativeStartTime, relativeEndTime, oldTimeMetric.getDuration());

        return timeMetric;
    }


    public static void clearStartupMetrics() {
        startupMetrics.clear();
        baseStartTime = 0;
    }



    public static void recordStartupTime(String timerKey) {

        DDTimer ddTimer = DDTimer.getTimer(timerKey);

        if (ddTimer != null) {

            // A start time of 0 is taken as never started, so nothing is stored for this key.
            if (ddTimer.getStartTime() == 0) {
                Log.d(TAG, timerKey + " timer is not started, no need to stop");
                return;
            }

            DDTimer stoppedTimer = ddTimer.stop();

            long startTimeForEvent;
            long endtimeForEvent = System.currentTimeMillis();
            TimeMetric timeMetric;
            // The elapsed value is divided by 1,000,000 and then treated as milliseconds, and the
            // start is back-computed from now, e.g. now 5000 with 3000 elapsed gives 2000..5000.
            long totalTimeForEvent = (stoppedTimer.elapsedTime()/1000000);
            startTimeForEvent = endtimeForEvent - totalTimeForEvent;

            if (!timerKey.equals(TrackingConstants.TIMING_BASE_TIME)) {
                timeMetric = new TimeMetric(startTimeForEvent, endtimeForEvent, totalTimeForEvent);
                startupMetrics.put(timerKey, convertRelativelyToBaseTime(timeMetric));
            } else {
                // The base timer's own metric stays absolute from baseStartTime, while its
                // relative copy under the launch-to-first-scene key starts at 0, e.g. 0..3000.
                timeMetric = new TimeMetric(baseStartTime, baseStartTime + totalTimeForEvent, totalTimeForEvent);
                startupMetrics.put(timerKey, timeMetric);

                // launching first scene
                startupMetrics.put(TrackingConstants.TIMING_BETWEEN_LAUNCH_AND_FIRST_SCENE, convertRelativelyToBaseTime(timeMetric));
            }
            ddTimer.reset();
        } else {
            Log.d(TAG, timerKey + " is " + ddTimer);
        }
    }

    /**
     * Restarts an existing timer or creates one; unlike startTimer it never sets baseStartTime.
     */
    public static void resetTimer(String timerKey) {

        DDTimer ddTimer = DDTimer.getTimer(timerKey);
        if (ddTimer != null) {
            Log.d(TAG, timerKey + " is already started, reset timer");
            ddTimer.reset();
            ddTimer.start();
        } else {
            ddTimer = DDTimer.createTimer(timerKey);
            ddTimer.start();
            Log.d(TAG, timerKey + " started");
        }
    }

    public static DisplayMetrics getDisplayMetrics(Activity activity) {
        final DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        return displayMetrics;
    }

    public static String getDeviceType(Context context) {
        return isTablet(context) ? "tablet" : "phone";
    }

    /**
     * Check if the device is a tablet
     */
    public static boolean isTablet(Context context) {
        // The masked size class is compared against large, so large and extra-large screens both
        // count as tablets.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

}
