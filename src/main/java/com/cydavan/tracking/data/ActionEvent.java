package com.cydavan.tracking.data;

/**
 * This is to track user action.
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
public class ActionEvent extends Event {
    /**
     * Extra payload kept beside name and data. Event.toString() does not include it.
     */
    private String mActionData;

    public ActionEvent(String eventName, String eventData, String actionData) {
        super(eventName, eventData);
        mActionData = actionData;
    }

    public String getActionData() {
        return mActionData;
    }
}
