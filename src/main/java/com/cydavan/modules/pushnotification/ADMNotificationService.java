/*
 * Receives ADM push messages and routes each one by whether the app is visible. In the foreground,
 * the message's "foreground" and "uri" extras go to the bridge's setPushUrl. Otherwise the whole
 * extras bundle is posted to the notification centre on a new thread through
 * PushNotificationHelper. The nested Receiver binds incoming messages to this handler and, when
 * the job-based ADM classes load, also registers ADMNotificationServiceJob.
 */
package com.cydavan.modules.pushnotification;

import android.content.Intent;
import android.os.Bundle;

import com.amazon.device.messaging.ADMMessageHandlerBase;
import com.amazon.device.messaging.ADMMessageReceiver;
import com.cydavan.MainApplication;
import com.cydavan.modules.AppLogger;

import app.bridge.DoubledownBridge;

public class ADMNotificationService extends ADMMessageHandlerBase {
    private String TAG = "ADMNotificationService";

    public ADMNotificationService() {
        super(null);
    }

    public ADMNotificationService(String className) {
        super(className);
    }

    public static void sendNotification(Bundle pushNotificationBundle) {
        // Send a notification to the device's notification centre
        postToNotificationCentre(pushNotificationBundle);
    }

    private static void postToNotificationCentre(Bundle pushNotificationBundle) {
        // Send a notification to the device's notification centre
        new PushNotificationHelper(MainApplication.getContext()).sendToNotificationCentre(pushNotificationBundle);
    }

    @Override
    public void onMessage(Intent intent) {
        intent.toString();
        boolean state = AppForegroundCheckUtils.isApplicationInForeground();

        Bundle data = intent.getExtras();

        if (state) {
            // In the foreground the push is handed to the bridge instead of the notification centre
            try {
                // Missing keys default to empty strings, so setPushUrl receives "" rather than
                // null when the id or uri is absent.
                String id = data.getString("foreground", "");
                String uri = data.getString("uri", "");

                DoubledownBridge.getInstance().setPushUrl(id, uri);
            }
            catch (Exception e) {
                AppLogger.getInstance().logError("Error handleRemotePushNotification :: " + e.toString(), "ADMNotificationService.onMessage");
            }
        }
        else {
            // Each background message starts a new unmanaged thread, and onMessage returns without
            // waiting for the notification to be built.
            new Thread(() -> sendNotification(data)).start();
        }
    }

    @Override
    public void onRegistered(String newRegistrationId) {
    }

    @Override
    public void onRegistrationError(String error) {

    }

    @Override
    public void onUnregistered(String registrationId) {

    }


    // ADMMessageReceiverJobService를 사용하기 위한 코드
    // Uses ADMMessageReceiverJobService for ADM version 2.
    public static class Receiver extends ADMMessageReceiver {
        /**
         * Evaluated once when Receiver is first loaded, so the class lookup is not repeated for
         * every receiver instance.
         */
        private static final boolean IS_ADM_V2 = isClassAvailable();

        public Receiver() {
            // Delivery always targets ADMNotificationService; the job service is registered in
            // addition only when IS_ADM_V2 holds, and JOB_ID identifies it to the scheduler.
            super(ADMNotificationService.class);

            if (IS_ADM_V2) {
                super.registerJobServiceClass(ADMNotificationServiceJob.class, JOB_ID);
            }
        }

        private final static int JOB_ID = 98136810;

        /**
         * Returns true only when both ADM and ADMMessageHandlerJobBase load through Class.forName;
         * a ClassNotFoundException from either yields false.
         */
        private static boolean isClassAvailable() {
            try {
                Class adm = Class.forName("com.amazon.device.messaging.ADM");
                Class jobBase = Class.forName("com.amazon.device.messaging.ADMMessageHandlerJobBase");
                return true;
            } catch (ClassNotFoundException e) {
                return false;
            }
        }
    }



}
