// Stand-in for Firebase Cloud Messaging's RemoteMessage (com.google.firebase:firebase-messaging): a
// push as delivered in an intent's extras. The data map is every string extra that is not one of the
// transport's own keys; the notification part is read from the "gcm.notification." keys.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {
    private final Bundle bundle;
    private Map<String, String> data;
    private Notification notification;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    public Map<String, String> getData() {
        if (data == null) {
            Map<String, String> map = new HashMap<>();
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                if (value instanceof String && !key.startsWith("google.") && !key.startsWith("gcm.")
                        && !key.equals("from") && !key.equals("message_type") && !key.equals("collapse_key")) {
                    map.put(key, (String) value);
                }
            }
            data = Collections.unmodifiableMap(map);
        }
        return data;
    }

    public Notification getNotification() {
        if (notification == null && Notification.isNotification(bundle)) {
            notification = new Notification(bundle);
        }
        return notification;
    }

    public static class Notification {
        private final String title;

        Notification(Bundle bundle) {
            title = bundle.getString("gcm.notification.title");
        }

        static boolean isNotification(Bundle bundle) {
            return "1".equals(bundle.getString("gcm.n.e"))
                    || bundle.getString("gcm.notification.title") != null
                    || bundle.getString("gcm.notification.body") != null;
        }

        public String getTitle() {
            return title;
        }
    }
}
