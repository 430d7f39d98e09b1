/*
 * Connects tracking to the PribeLix SDK and the OL push manager. Constructing this class
 * initialises the push manager with the application. setTrackingId hands one id to both libraries,
 * and each ActionEvent received from the event bus is registered as an app event.
 */
package com.cydavan.tracking.proxy;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.cydavan.DoubleDownApplication;
import com.cydavan.push.OLPushManager;
import com.cydavan.tracking.data.ActionEvent;
import com.pribelix.android.sdk.OlAndroidLibrary;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PribeLixProxy extends Proxy {
    public static final String TAG = "PribeLixProxy";

    public PribeLixProxy(Application application) {
        initOLPushManager(application);
    }

    public void initOLPushManager(Application application) {
        OLPushManager.init(application);
    }

    /**
     * Sets the tracking id in the other levels api and in the push manager.
     */
    public static void setTrackingId(Activity activity, final String id) {
        Log.d(TAG, "setTrackingId: updating to " + id);
        OlAndroidLibrary.getInstance(activity).setTrackingID(id);
        OLPushManager.setTrackingId(activity, id);
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onReceiveEvent(ActionEvent event) {
        Log.d(TAG, "onReceiveActionEvent " + event.toString());

        // The application context is taken from the current activity held by
        // DoubleDownApplication, so an activity has to exist when an event arrives.
        Context context = DoubleDownApplication.getActivity().getApplicationContext();
        OlAndroidLibrary olSdk = OlAndroidLibrary.getInstance(context);

        String eventData = event.getEventData();
        String eventName = event.getEventName();

        // Event data is passed first and the event name second.
        olSdk.registerAppEvent(eventData, eventName);
    }
}
