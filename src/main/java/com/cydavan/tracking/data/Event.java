package com.cydavan.tracking.data;

import com.google.gson.annotations.SerializedName;

/**
 * This base class holds common attributes for events.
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
public class Event {
    /**
     * Gson writes this field as "eventName". mEventData has no annotation, so it is written under
     * its field name.
     */
    @SerializedName("eventName")
    protected String mEventName;

    protected String mEventData;

    /**
     * Both fields stay null until the setters assign them.
     */
    public Event() {
        mEventName = null;
        mEventData = null;
    }

    public Event(String eventName, String eventData) {
        mEventName = eventName;
        mEventData = eventData;
    }

    public String getEventData() {
        return mEventData;
    }

    public void setEventData(String eventData) {
        mEventData = eventData;
    }

    public String getEventName() {
        return mEventName;
    }

    public void setEventName(String eventName) {
        mEventName = eventName;
    }

    @Override
    public String toString() {
        return "Event{" +
                "mEventName='" + mEventName + '\'' +
                ", mEventData='" + mEventData + '\'' +
                '}';
    }
}
