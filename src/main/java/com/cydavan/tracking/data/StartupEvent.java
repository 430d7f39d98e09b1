/*
 * Startup event payload whose fields carry Gson serialized names, built from a copy of the
 * collected timing map. The constructor clones the given metrics. If a base-time entry is present,
 * it replaces that TimeMetric with just its start time and copies the duration into the total
 * time. The map setters swap in a clone of non-empty input and otherwise keep the current map.
 */
package com.cydavan.tracking.data;

import com.cydavan.tracking.metric.TimeMetric;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

import static com.cydavan.tracking.TrackingConstants.TIMING_BASE_TIME;

/**
 * This is to track user login counts and loading/launch times of the app
 *
 * Data structure for eventName:
 *     - All lowercase letters.
 *     - No special characters or spaces (except for underscore "_").
 * Data structure for eventData:
 *   - All data is stored with "Key=Value" pair.
 *   - Multiple items in data is separated by ampersand "&".
 *
 * Example of a data structure:
 *   key=value&key=value
 */

public class StartupEvent extends Event {
    @SerializedName("eventType")
    private String mEventType;

    @SerializedName("fromSceneName")
    private String mFromSceneName;

    @SerializedName("toSceneName")
    private String mToSceneName;

    @SerializedName("totalTime")
    private long mTotalTimeForEvent;

    @SerializedName("firstRun")
    private boolean mIsFirstRun;

    /**
     * Values are TimeMetric objects, except the base-time entry, which holds a long after
     * construction.
     */
    @SerializedName("eventMetrics")
    private HashMap<String, Object> mMetricMap = new HashMap<>();

    @SerializedName("device")
    private HashMap<String, String> mDeviceMap = new HashMap<>();

    @SerializedName("connection")
    private HashMap<String, String> mConnectionMap = new HashMap<>();

    public StartupEvent(String eventName,
                        String eventType,
                        String fromName,
                        String toName,
                        boolean isFirstRun,
                        HashMap<String, Object> metricMap) {
        // Event data is left null, since this event carries its payload in its own fields.
        super(eventName, null);
        mEventType = eventType;
        mFromSceneName = fromName;
        mToSceneName = toName;
        mIsFirstRun = isFirstRun;
        if(metricMap != null && !metricMap.isEmpty()) {
            // Shallow clone: only the copy's base-time entry is replaced, so the caller's map
            // keeps its TimeMetric, while the other TimeMetric values are shared.
            mMetricMap = (HashMap<String, Object>) metricMap.clone();
            if(mMetricMap.containsKey(TIMING_BASE_TIME)) {
                TimeMetric timemetric = (TimeMetric)mMetricMap.get(TIMING_BASE_TIME);
                // A null base-time value gives 0 for both fields; e.g. a metric 1000..4000 with
                // duration 3000 yields basetime 1000 and totalTime 3000.
                mMetricMap.put(TIMING_BASE_TIME, timemetric == null ? 0L : timemetric.getStartTime());
                mTotalTimeForEvent = timemetric == null ? 0 : timemetric.getDuration();
            }
        }
    }

    @Override
    public String getEventName() {
        return mEventName;
    }

    @Override
    public void setEventName(String eventName) {
        mEventName = eventName;
    }

    public String getEventType() {
        return mEventType;
    }

    public void setEventType(String eventType) {
        mEventType = eventType;
    }

    public String getFromSceneName() {
        return mFromSceneName;
    }

    public void setFromSceneName(String sceneName) {
        mFromSceneName = sceneName;
    }

    public String getToSceneName() {
        return mToSceneName;
    }

    public void setToSceneName(String sceneName) {
        mToSceneName = sceneName;
    }

    /**
     * Total time comes from the base-time metric's duration, or stays 0 when the constructor got
     * no such entry.
     */
    public long getTime() {
        return mTotalTimeForEvent;
    }

    public void setTime(long time) {
        mTotalTimeForEvent = time;
    }

    public boolean isFirstRun() {
        return mIsFirstRun;
    }

    public void setIsFirstRun(boolean isFirstRun) {
        mIsFirstRun = isFirstRun;
    }

    /**
     * Returns the live map, so changes made through it alter this event.
     */
    public Map<String, Object> getMetricMap() {
        return mMetricMap;
    }

    /**
     * Takes a String-valued map but stores its clone as the Object-valued metric map; null or
     * empty input keeps the current map.
     */
    public void setMetricMap(HashMap<String, String> metricMap) {
        if(metricMap != null && !metricMap.isEmpty()) {
            mMetricMap = (HashMap<String, Object>) metricMap.clone();
        }
    }

    public Map<String, String> getDeviceMap() {
        return mDeviceMap;
    }

    /**
     * Null or empty input leaves the existing map in place, which starts out empty.
     */
    public void setDeviceMap(HashMap<String, String> deviceMap) {
        if(deviceMap != null && !deviceMap.isEmpty()) {
            mDeviceMap = (HashMap<String, String>) deviceMap.clone();
        }
    }

    public Map<String, String> getConnectionMap() {
        return mConnectionMap;
    }

    /**
     * Same rule as the device map: only a non-empty map replaces the current one.
     */
    public void setConnectionMap(HashMap<String, String> connectionMap) {
        if(connectionMap != null && !connectionMap.isEmpty()) {
            mConnectionMap = (HashMap<String, String>) connectionMap.clone();
        }
    }
}
