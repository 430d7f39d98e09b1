/*
 * Posts tracking event objects to the default EventBus for its subscribers; trackEvent drops null,
 * while trackEvents posts each list element in order. initialize builds a bus with no-subscriber
 * logging, no-subscriber events and subscriber-exception rethrowing turned off.
 */
package com.cydavan.tracking;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * This class posts tracking events to the default EventBus
 */
public class TrackingManager {

    public static void initialize() {
        EventBus.builder()
                .logNoSubscriberMessages(false)
                .sendNoSubscriberEvent(false)
                .throwSubscriberException(false)
                .build();
    }

    public static void trackEvent(Object event) {
        if(event != null) {
            EventBus.getDefault().post(event);
        }
    }

    public static void trackEvents(List<Object> events) {
        for(Object event : events) {
            EventBus.getDefault().post(event);
        }
    }
}
