package com.cydavan.tracking.data;

import java.util.HashMap;

/**
 * This is to track user counts and user-triggered events, such as game started, clicks, login etc.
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
public class RegularEvent extends Event {
    /**
     * Never null: it starts empty, and the constructor and setter only replace it with a copy.
     */
    private HashMap<String, Object> mDataMap = new HashMap<>();

    public RegularEvent(String eventName, String eventData) {
        super(eventName, eventData);
    }

    public RegularEvent(String eventName, String eventData, HashMap<String, Object> dataMap) {
        super(eventName, eventData);
        if(dataMap != null && !dataMap.isEmpty()) {
            // This is a shallow copy. Later changes to the caller's map do not reach this event,
            // but the value objects are shared.
            mDataMap = (HashMap<String, Object>) dataMap.clone();
        }
    }

    /**
     * Returns the internal map, so changes made through it alter this event.
     */
    public HashMap<String, Object> getDataMap() {
        return mDataMap;
    }

    /**
     * A null or empty map is ignored and the previous contents are kept, so this setter cannot
     * clear the map.
     */
    public void setDataMap(HashMap<String, Object> dataMap) {
        if(dataMap != null && !dataMap.isEmpty()) {
            mDataMap = (HashMap<String, Object>) dataMap.clone();
        }
    }

    @Override
    public String toString() {
        return "RegularEvent{" +
                "mEventName='" + mEventName + '\'' +
                ", mEventData='" + mEventData + '\'' +
                ", mDataMap=" + mDataMap +
                '}';
    }
}
