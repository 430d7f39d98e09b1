package com.cydavan.tracking.data;

/**
 * This data class is for tracking error events.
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
public class ErrorEvent extends Event {
    /**
     * No accessor is declared, so this value is reachable only through reflection, such as a Gson
     * serializer.
     */
    private String mErrorType;

    public ErrorEvent(String eventName, String eventData, String errorType) {
        super(eventName, eventData);
        mErrorType = errorType;
    }
}
