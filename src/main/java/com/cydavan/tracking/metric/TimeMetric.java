/*
 * Holds a start time, an end time and a duration in milliseconds as a plain value object, which
 * Gson reads and writes under the JSON keys "start", "end" and "duration". The three values are
 * stored exactly as given, and the duration is never computed from start and end.
 */
package com.cydavan.tracking.metric;

import com.google.gson.annotations.SerializedName;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeMetric {
    @SerializedName("start")
    private long mStartTime;
    @SerializedName("end")
    private long mEndTime;
    @SerializedName("duration")
    private long mDuration; // in ms

    /**
     * All three values are taken separately, so start 1000, end 1500 and duration 0 are kept as
     * passed without any check that they agree.
     */
    public TimeMetric(long startTime, long endTime, long duration) {
        mStartTime = startTime;
        mEndTime = endTime;
        mDuration = duration;
    }

    public long getStartTime() {
        return mStartTime;
    }

    public void setStartTime(long startTime) {
        mStartTime = startTime;
    }

    public long getEndTime() {
        return mEndTime;
    }

    public void setEndTime(long endTime) {
        mEndTime = endTime;
    }

    /**
     * get duration time in ms.
     */
    public long getDuration() {
        return mDuration;
    }

    /**
     * set duration time in ms.
     */
    public void setDuration(long duration) {
        mDuration = duration;
    }

    private String convertMiliSecondsToDate(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat("MMM dd,yyyy HH:mm:ss");
        Date date = new Date(time);
        return sdf.format(date);
    }

    @Override
    public String toString() {
        return " start = " + mStartTime + ", end = " + mEndTime + ", duration = " + mDuration + " ms";
    }
}
