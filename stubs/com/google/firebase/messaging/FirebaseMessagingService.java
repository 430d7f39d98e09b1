// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (com.google.firebase:firebase-messaging).
// The system starts it with the intent that carries a push ("com.google.android.c2dm.intent.RECEIVE")
// or a new token ("com.google.firebase.messaging.NEW_TOKEN"); each intent is handed to the matching
// callback on a worker thread, as the real service does, and the service stops when it is idle.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class FirebaseMessagingService extends Service {
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onDeletedMessages() {
    }

    public void onMessageSent(String msgId) {
    }

    public void onSendError(String msgId, Exception exception) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        executor.execute(() -> {
            try {
                handleIntent(intent);
            } finally {
                stopSelf(startId);
            }
        });
        return START_NOT_STICKY;
    }

    private void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        Bundle extras = intent.getExtras() != null ? intent.getExtras() : new Bundle();
        String action = intent.getAction();
        if ("com.google.firebase.messaging.NEW_TOKEN".equals(action)) {
            onNewToken(extras.getString("token"));
            return;
        }
        String messageType = extras.getString("message_type", "gcm");
        switch (messageType) {
            case "deleted_messages":
                onDeletedMessages();
                break;
            case "send_event":
                onMessageSent(extras.getString("google.message_id"));
                break;
            case "send_error":
                onSendError(extras.getString("google.message_id"), new Exception(extras.getString("error")));
                break;
            default:
                onMessageReceived(new RemoteMessage(extras));
                break;
        }
    }

    @Override
    public void onDestroy() {
        executor.shutdown();
        super.onDestroy();
    }
}
