/*
 * Alarm receiver for the local pushes scheduled by LocalPushNotification. onReceive checks the app
 * state and, when allowed, posts to the main looper. That post starts a new thread, which hands
 * the intent's extras to PushNotificationHelper for the notification centre.
 */
package com.cydavan.modules.pushnotification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.cydavan.MainApplication;
import com.cydavan.modules.AppState;

public class AlarmBroadcastManager extends BroadcastReceiver {
    private final String TAG = "AlarmBroadcastManager";

    public AlarmBroadcastManager() {}

    public  static void postNotificationFromIntent(Intent intent) {
        postNotificationFromIntentBody(intent);
    }

    public  static void dispatchPushInThread(Intent intent) {
        dispatchPushInThreadBody(intent);
    }

    private static void postNotificationFromIntentBody(Intent intent) {
        Bundle extras = intent.getExtras();
        Context context = MainApplication.getContext();
        new PushNotificationHelper(context).sendToNotificationCentre(extras);
    }

    private static void dispatchPushInThreadBody(Intent intent) {

        new Thread(() -> AlarmBroadcastManager.postNotificationFromIntent(intent)).start();
    }

    private void sendLocalPush(Intent intent) {
        try {
            // Only post when no state is known yet or the app is in its first state
            AppState.State state = AppState.Holder.state;
            // A null state or ordinal 0 lets the push through; any other state, e.g. ordinal 2,
            // drops the fired alarm, and nothing reschedules it.
            if (state != null && state.ordinal() != 0)
                return;

            Handler mainThreadHandler = new Handler(Looper.getMainLooper());
            // The main-thread hop only launches the worker thread; the notification itself is
            // built off the main thread.
            mainThreadHandler.post(() -> dispatchPushInThread(intent));
        }
        catch (Exception e) {
            e.toString();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        sendLocalPush(intent);
    }
}
