/*
 * Receives Firebase Cloud Messaging callbacks and forwards new tokens to AppsFlyer.
 * onMessageReceived drops uninstall-tracking pings, copies the data map into a Bundle and posts a
 * DispatchTask to the main thread. handleMessage ensures the bundle has an id. It then hands the
 * bundle to the bridge when the app is in the foreground, or to an ActionTask on a new thread when
 * it is not. The static dispatch methods expose handleMessage and the notification helper to other
 * classes.
 */
package com.cydavan.modules.pushnotification;

import android.content.Context;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.appsflyer.AppsFlyerLib;
import com.cydavan.MainApplication;
import com.cydavan.modules.AppLogger;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import app.bridge.DoubledownBridge;

import java.util.Map;
import java.util.Objects;
import java.util.Random;

public class PushNotificationListenerService extends FirebaseMessagingService {

    private final String LOG_TAG = "PushListenerService";

    @Override
    public void onNewToken(String newToken) {
        super.onNewToken(newToken);
        AppsFlyerLib.getInstance().updateServerUninstallToken(getApplicationContext(), newToken);
    }

    private void handleRemotePushNotification(Context context, Bundle bundle) {
        // The helper posts nothing without "id", so a random int is supplied here. The int is
        // seeded with the current time and may be negative; a repeat value replaces an earlier
        // notification.
        if (bundle.getString("id") == null) {
            Random rand = new Random(System.currentTimeMillis());
            bundle.putString("id", String.valueOf(rand.nextInt()));
        }

        // In the foreground no system notification is built. Only the "foreground" data and "uri"
        // go to the bridge, each defaulting to an empty string.
        boolean isForeground = AppForegroundCheckUtils.isApplicationInForeground();

        if (isForeground) {
            try {
                String foregroundPushNotiData = bundle.getString("foreground", "");
                String actionURI = bundle.getString("uri", "");
                DoubledownBridge.getInstance().setPushUrl(foregroundPushNotiData, actionURI);
            } catch (Exception ex) {
                AppLogger.getInstance().logMessage("Exception " + ex.toString(), "PushNotificationListenerService.handleRemotePushNotification");
            }
        } else {
            // In the background the bundle is handled on a new thread, not the caller's.
            ActionTask dispatchDelayedTask = new ActionTask(0, context, bundle);
            Thread thread = new Thread(dispatchDelayedTask);
            thread.start();
        }
    }

    private void handleMessage(Bundle bundle) {
        try {
            Context context = MainApplication.getContext();
            // Throwing here routes a missing context into the catch, so it is logged.
            if (context == null) {
                throw new NullPointerException("getApplicationContext() is null");
            }

            handleRemotePushNotification(context, bundle);
        }
        catch (Exception ex) {
            AppLogger.getInstance().logMessage("Exception " + ex.toString(), "PushNotificationListenerService.onMessageReceived");
        }
    }

    private static void lambdaRemoteDispatch(Context context, Bundle bundle) {
        PushNotificationHelper helper = new PushNotificationHelper(context);
        helper.sendToNotificationCentre(bundle);
    }

    public static void dispatchMessage(PushNotificationListenerService firebaseMessagingService, Bundle bundle) {
        firebaseMessagingService.handleMessage(bundle);
    }

    public static void dispatchRemoteNotification(Context context, Bundle bundle) {
        lambdaRemoteDispatch(context, bundle);
    }

    @Override
    public void onMessageReceived(RemoteMessage rm) {
        try {
            Map<String, String> data = rm.getData();

            // Messages with this key are uninstall-tracking pings rather than user pushes, and are
            // dropped.
            if (data.containsKey("af-uinstall-tracking")) {
                return;
            }

            int n = rm.getData().size();
            if (n > 0) {
                Objects.toString(rm.getData());
            }
            RemoteMessage.Notification notification = rm.getNotification();
            if (notification != null) {
                notification = rm.getNotification();
                String str = notification.getTitle();
            }
            // Only data entries are copied, all as strings, which is why the helper parses
            // "sendType" and "id" from strings.
            BaseBundle convertedBundle = new Bundle();
            for (Map.Entry<String, String> entry : rm.getData().entrySet()) {
                convertedBundle.putString(entry.getKey(), entry.getValue());
            }

            // Posting to the main looper hands the bundle off and lets this callback return at
            // once.
            Handler handler = new Handler(Looper.getMainLooper());
            DispatchTask dtmTask = new DispatchTask(0, this, convertedBundle);
            handler.post(dtmTask);
        } catch (Exception ex) {
            AppLogger.getInstance().logException(ex, "PushNotificationListenerService.onMessageReceived");
        }
    }

    @Override
    public void onDeletedMessages() {
    }

    @Override
    public void onMessageSent(String msgId) {
    }

    @Override
    public void onSendError(String msgId, Exception ex) {
        ex.toString();
    }
}
