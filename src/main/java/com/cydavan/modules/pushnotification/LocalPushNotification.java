/*
 * Schedules, lists and cancels local push notifications. register turns a payload map into a
 * Bundle and sets a wake-up alarm whose PendingIntent targets AlarmBroadcastManager. It also
 * appends a JSON record with the absolute alarm time to an array kept in the bridge's
 * RemoteStorage under a single key. getList merges the still-future stored records, marked
 * deliveredYN "N", with the shown notifications carrying a uid, marked "Y". unregister and the uid
 * variants cancel alarms and shown notifications by id and drop the matching stored records;
 * storage steps are skipped when the bridge has no storage.
 */
package com.cydavan.modules.pushnotification;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;

import com.cydavan.MainApplication;
import com.cydavan.modules.AppLogger;
import com.cydavan.modules.RemoteStorage;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import app.bridge.DoubledownBridge;
import netutil.CommonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocalPushNotification{
    private static final String TAG = "LocalPushNotification";
    /**
     * The payload key "message" is renamed to "payload" on the way into bundles and storage, and
     * renamed back when getList reads shown notifications.
     */
    private static final String MESSAGE = "message";
    private static final String PAYLOAD = "payload";
    private static final String TRIGGER_AT_MILLIS = "triggerAtMillis";

    /**
     * Builds the stored record with the same conversions as makePushBundle: strings and booleans
     * are copied, Doubles are truncated to long (e.g. 1.9 becomes 1), and null or other types are
     * dropped. It then appends the record to the array read from storage and writes the whole
     * array back.
     */
    private static void addToAsyncStorage(Map<String, Object>payload, long alarmAtMilli) {
        try {
            JsonObject data = new JsonObject();

            for(String key : payload.keySet()) {
                switch(key) {
                    case MESSAGE:
                        data.addProperty(PAYLOAD, (String) payload.get(key));
                        break;
                    default:
                        Object value = payload.get(key);

                        if (value == null)
                            break;
                        else if (value instanceof String)
                            data.addProperty(key, (String) payload.get(key));
                        else if (value instanceof Double)
                            data.addProperty(key, ((Double) payload.get(key)).longValue());
                        else if (value instanceof Boolean)
                            data.addProperty(key, (Boolean)payload.get(key));
                        break;
                }
            }

            // Absolute epoch milliseconds; getPendings compares this with the current time to
            // decide which records are still pending.
            data.addProperty("alarmTimeMillis", alarmAtMilli);

            RemoteStorage rs = DoubledownBridge.getInstance().storage;
            if (rs != null) {
                RemoteStorage.StorageReader rsr = rs.reader;
                JsonArray value = rsr.readLocalPushNoti();
                value.add(data);
                rsr.putValue("@DDIPushStore:localPushNoti", value.toString());
            }
        }
        catch (Exception e) {
            e.toString();
        }
    }

    private static void clearToAsyncStorage() {
        RemoteStorage rs = DoubledownBridge.getInstance().storage;
        if (rs != null) {
            JsonElement data = new JsonArray();
            RemoteStorage.StorageReader rsr = rs.reader;
            rsr.putValue("@DDIPushStore:localPushNoti", data.toString());
        }
    }

    /**
     * Returns a JSON array string with the pending stored records first, then one object per
     * active notification whose extras hold a non-blank uid. Extra keys containing "android." are
     * skipped, so framework fields such as the title and text stay out of the result. On an
     * exception, the entries gathered so far are returned, or an empty array if the scheduled list
     * was never obtained.
     */
    public static String getList() {
        JsonArray list = null;
        try {
            list = getScheduledList();
            NotificationManager notificationManager = (NotificationManager) MainApplication.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
            StatusBarNotification[] activeNotifications = notificationManager.getActiveNotifications();

            for (StatusBarNotification sbn : activeNotifications) {
                Notification notification = sbn.getNotification();

                String uid = notification.extras.getString("uid", "");
                if (CommonUtils.isBlank(uid)) {
                    continue;
                }

                JsonObject data = new JsonObject();

                for (String key : notification.extras.keySet()) {
                    if (key.contains("android.")) {
                        continue;
                    }

                    switch(key) {
                        case PAYLOAD:
                            data.addProperty(MESSAGE, notification.extras.getString(key, ""));
                            break;
                        default:
                            Object value = notification.extras.get(key);
                            if (value == null)
                                break;
                            else if (value instanceof String)
                                data.addProperty(key, notification.extras.getString(key, ""));
                            else if (value instanceof Long || value instanceof Double)
                                data.addProperty(key, notification.extras.getLong(key, 0));
                            else if (value instanceof Boolean)
                                data.addProperty(key, notification.extras.getBoolean(key,false));
                            break;
                    }
                }
                data.addProperty("deliveredYN", "Y");
                list.add(data);
            }


        }
        catch (Exception e) {
            if (list == null)
                list = new JsonArray();

            e.toString();
            AppLogger.getInstance().logException("Exception " + e.toString(), "LocalPushNotification.getList");
        }

        return list.toString();
    }

    /**
     * Keeps only stored records whose alarmTimeMillis is later than now. A record that is not an
     * object, or that lacks a numeric alarmTimeMillis, is skipped by the inner catch instead of
     * stopping the scan. The result is empty when storage is absent or the read fails.
     */
    private static JsonArray getPendings() {
        JsonArray list = new JsonArray();
        try {
            RemoteStorage rs = DoubledownBridge.getInstance().storage;
            if (rs != null) {
                RemoteStorage.StorageReader rsr = rs.reader;
                JsonArray value = rsr.readLocalPushNoti();
                long currentTime = System.currentTimeMillis();
                for (int i = 0; i < value.size(); i++) {
                    try {
                        JsonObject data = (JsonObject) value.get(i);
                        long ts = data.get("alarmTimeMillis")
                                .getAsLong();
                        if (ts > currentTime) {
                            list.add(data);
                        }
                    }
                    catch(Exception e) {}
                }
            }
        }
        catch (Exception e) {
            AppLogger.getInstance().logException("Exception " + e.toString(), "LocalPushNotification.getPendings");
        }
        return list;
    }

    /**
     * Marks each pending record deliveredYN "N" in place; list and list2 are the same array
     * object, so set writes each element back into that array. Returns a new empty array when
     * nothing is pending, and on failure also wipes the stored list.
     */
    private static JsonArray getScheduledList() {
        try {
            JsonArray list = getPendings();
            JsonArray list2 = list;

            if (list2.size() > 0) {
                int length = list2.size();
                for(int i = 0; i < length; i++) {
                    JsonObject data = (JsonObject) list.get(i);
                    data.addProperty("deliveredYN", "N");
                    JsonElement value = list2.set(i, data);
                }
                return list;
            }

        }
        catch (Exception e) {
            AppLogger.getInstance().logException("Exception " + e.toString(), "LocalPushNotification.getScheduledList");
            clearToAsyncStorage();
        }
        return new JsonArray();
    }

    /**
     * Converts the payload into alarm extras: "message" becomes "payload", strings and booleans
     * are copied, Doubles are stored as truncated longs, and null or other types are omitted.
     */
    private static Bundle makePushBundle(Map<String, Object>payload) {
        Bundle bundle = new Bundle();
        for(String key : payload.keySet()) {
            switch(key) {
                case MESSAGE:
                    bundle.putString(PAYLOAD, (String) payload.get(key));
                    break;
                default:
                    Object value = payload.get(key);
                    if (value == null)
                        break;
                    else if (value instanceof String)
                        bundle.putString(key, (String) payload.get(key));
                    else if (value instanceof Double)
                        bundle.putLong(key, ((Double) payload.get(key)).longValue());
                    else if (value instanceof Boolean)
                        bundle.putBoolean(key, (Boolean) payload.get(key));
                    break;
            }
        }
        return bundle;
    }

    /**
     * Requires payload "id" as a decimal string and "triggerAtMillis" as a Double delay from now;
     * a missing key or wrong type throws, and the call does nothing. The id modulo
     * Integer.MAX_VALUE becomes the request code, e.g. id "2147483650" gives 3. With
     * FLAG_UPDATE_CURRENT, registering the same code again replaces the earlier extras.
     */
    public static void register(Map<String, Object>payload) {
        try {
            Context context = MainApplication.getContext();
            Bundle originalBundle = makePushBundle(payload);
            Intent intent = new Intent(context, AlarmBroadcastManager.class);
            intent.putExtras(originalBundle);

            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, (int)(Long.parseLong((String)payload.get("id")) % Integer.MAX_VALUE), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            long AtMillis = ((Double)payload.get(TRIGGER_AT_MILLIS)).longValue();
            // A zero or negative delay, e.g. triggerAtMillis 0.0, returns before anything is
            // stored or scheduled.
            if (AtMillis <= 0) {
                return;
            }

            // For example, a delay of 60000.0 at time T stores alarmTimeMillis T+60000, and the
            // alarm is set for the same instant.
            long alarmAtMillis = System.currentTimeMillis() + AtMillis;
            addToAsyncStorage(payload, alarmAtMillis);

            AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
            // The alarm can fire even while the device is idle, though unlike the exact variant
            // the system may shift its delivery time.
            alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, alarmAtMillis, pendingIntent);
        }
        catch (Exception e) {
            e.toString();
        }
    }

    /**
     * Rewrites storage with only the still-future records, pruning fired ones; when none are
     * pending, the stored list is left as it was rather than emptied.
     */
    public static void remainPendingsToAsyncStorage() {
        try {
            RemoteStorage rs = DoubledownBridge.getInstance().storage;
            if (rs != null) {
                JsonArray data = getPendings();
                if (data.size() > 0) {
                    RemoteStorage.StorageReader rsr = rs.reader;
                    rsr.putValue("@DDIPushStore:localPushNoti", data.toString());
                }
            }
        }
        catch (Exception e) {
            AppLogger.getInstance().logException("Exception " + e.toString(), "LocalPushNotification.remainPendingsToAsyncStorage");
        }
    }

    /**
     * Collects the indices of records whose id equals any given id, then removes them in
     * descending order. For example, matches at 1 and 3 are removed as 3 then 1, because removing
     * 1 first would shift the old index 3 to 2. A record without "id" throws, and nothing is
     * written back.
     */
    private static void removeFromAsyncStorage(List<String> ids) {
        try {
            RemoteStorage rs = DoubledownBridge.getInstance().storage;
            if (rs != null) {
                RemoteStorage.StorageReader rsr = rs.reader;
                ArrayList<Integer> removeAt = new ArrayList<Integer>();
                JsonArray value = rsr.readLocalPushNoti();
                JsonArray list = value;
                for (int i = 0, length = list.size(); i < length; i++) {
                    JsonObject data = (JsonObject) list.get(i);
                    String id = data.get("id").getAsString();
                    for(String key : ids) {
                        if (CommonUtils.equalsSafe(key, id)) {
                            removeAt.add(i);
                            break;
                        }
                    }
                }

                // Remove from the end so the remaining indices stay valid
                Collections.reverse(removeAt);
                for(int index : removeAt) {
                    // The loop variable is a primitive int, so this removes by position rather
                    // than by element.
                    JsonElement removed = list.remove(index);
                }

                rsr.putValue("@DDIPushStore:localPushNoti", value.toString());
            }
        }
        catch (Exception e) {
            AppLogger.getInstance().logException("Exception " + e.toString(), "LocalPushNotification.removeFromAsyncStorage");
        }
    }

    /**
     * Expects payload "id" as a List of decimal strings; each is parsed and used both as the alarm
     * request code and as the notification id. A PendingIntent with the same component and request
     * code matches, whatever its extras, so cancel reaches that alarm. If any id fails to parse,
     * the loop stops there and storage is not cleaned.
     */
    public static void unregister(Map<String, Object>payload) {
        try {
            Context context = MainApplication.getContext();
            AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(context, AlarmBroadcastManager.class);

            List<String> ids = (List<String>) payload.get("id");
            for(String id : ids) {
                int value = Integer.valueOf(id);
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, value, intent, PendingIntent.FLAG_IMMUTABLE);
                alarmManager.cancel(pendingIntent);

                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.cancel(value);
            }
            removeFromAsyncStorage(ids);
        }
        catch (Exception e) {
            e.toString();
        }
    }


    /**
     * Cancels every stored local push whose uid differs from the given one, keeping only that
     * uid's entries; the ids go to unregister in a map under "id". A stored record without a uid
     * or id throws, and nothing is cancelled.
     */
    public static void unregisterExcludeByUid(String uid) {
        try {
            RemoteStorage rs = DoubledownBridge.getInstance().storage;
            if (rs != null) {
                List<String> ids = new ArrayList<String>();
                RemoteStorage.StorageReader rsr = rs.reader;
                JsonArray list = rsr.readLocalPushNoti();
                for (int i = 0, length = list.size(); i < length; i++) {
                    JsonObject data = (JsonObject) list.get(i);
                    String ruid = data.get("uid").getAsString();
                    if (!uid.equals(ruid)) {
                        ids.add(data.get("id").getAsString());
                    }
                }

                HashMap<String, Object> map = new HashMap<String, Object>() {
                    {
                        put("id", ids);
                    }
                };
                unregister(map);
            }
        }
        catch (Exception e) {
            AppLogger.getInstance().logException("Exception " + e.toString(), "LocalPushNotification.unregisterExcludeByUid");
        }
    }

    /**
     * Mirror of unregisterExcludeByUid that cancels only the stored entries whose uid equals the
     * given one.
     */
    public static void unregisterIncludeByUid(String uid) {
        try {
            RemoteStorage rs = DoubledownBridge.getInstance().storage;
            if (rs != null) {
                List<String> ids = new ArrayList<String>();
                RemoteStorage.StorageReader rsr = rs.reader;
                JsonArray list = rsr.readLocalPushNoti();
                for (int i = 0, length = list.size(); i < length; i++) {
                    JsonObject data = (JsonObject) list.get(i);
                    String ruid = data.get("uid").getAsString();
                    if (uid.equals(ruid)) {
                        ids.add(data.get("id").getAsString());
                    }
                }

                HashMap<String, Object> map = new HashMap<String, Object>() {
                    {
                        put("id", ids);
                    }
                };
                unregister(map);
            }
        }
        catch (Exception e) {
            AppLogger.getInstance().logException("Exception " + e.toString(), "LocalPushNotification.unregisterIncludeByUid");
        }
    }
}
