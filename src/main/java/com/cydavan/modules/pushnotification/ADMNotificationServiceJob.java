/*
 * Job-service counterpart of ADMNotificationService, used when ADM delivers through
 * ADMMessageHandlerJobBase. onMessage applies the same foreground test. While the app is visible
 * it passes the "foreground" and "uri" extras to the bridge; otherwise it posts the extras bundle
 * to the notification centre on a new thread. The registration and topic callbacks are empty, so
 * registration ids and subscription results are not acted on here.
 */
package com.cydavan.modules.pushnotification;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.amazon.device.messaging.ADMMessageHandlerJobBase;
import com.cydavan.MainApplication;
import com.cydavan.modules.AppLogger;

import app.bridge.DoubledownBridge;

public class ADMNotificationServiceJob extends ADMMessageHandlerJobBase {

    private final String TAG = "ADMNotiSVCJob";

    @Override
    public void onRegistered(Context context, String newRegistrationId) {
    }

    @Override
    public void onRegistrationError(Context context, String error) {
    }

    @Override
    public void onUnregistered(Context context, String registrationId) {
    }

    @Override
    public void onSubscribe(Context context, String topic) {
    }

    @Override
    public void onSubscribeError(Context context, String topic, String error) {
    }

    @Override
    public void onUnsubscribe(Context context, String topic) {
    }

    @Override
    public void onUnsubscribeError(Context context, String topic, String error) {
    }

    @Override
    public void onMessage(Context context, Intent intent) {
        String intentAction = intent.getAction();
        // Visibility is checked per message through ActivityManager, so the same push can take
        // either path depending on the app's state when it arrives.
        boolean state = AppForegroundCheckUtils.isApplicationInForeground();
        Bundle data = intent.getExtras();
        if (state) {
            try {
                String uri = data.getString("uri", "");
                String id = data.getString("foreground", "");

                DoubledownBridge.getInstance().setPushUrl(id, uri);
            }
            catch (Exception e) {
                AppLogger.getInstance().logError("Error handleRemotePushNotification :: " + e.toString(), "ADMNotificationServiceJob.onMsessage");
            }
        }
        else {
            new Thread(() -> ADMNotificationServiceJob.sendNotification(data)).start();
        }
    }

    public static void sendNotification(final Bundle pushNotificationBundle) {
        // Send a notification to the device's notification centre
        postToNotificationCentre(pushNotificationBundle);
    }

    /**
     * A new PushNotificationHelper is built on the application context for each message, so no
     * helper state carries over between notifications.
     */
    private static void postToNotificationCentre(Bundle pushNotificationBundle) {
        // Send a notification to the device's notification centre
        new PushNotificationHelper(MainApplication.getContext()).sendToNotificationCentre(pushNotificationBundle);
    }
}
