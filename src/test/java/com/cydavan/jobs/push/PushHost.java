package com.cydavan.jobs.push;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;

import com.cydavan.host.AppHost;
import com.cydavan.host.RecordingWebViewShadow;
import com.cydavan.modules.pushnotification.PushNotificationListenerService;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.Collections;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import static org.robolectric.Shadows.shadowOf;

/** What the push tests play besides the page: the push services, the process state, the tray. */
final class PushHost {
    private PushHost() {}

    /** The data of the last event the app sent the page under name, or null. */
    static JsonElement event(String name) {
        String prefix = "DD.Controller.sendEvent(\"" + name + "\", ";
        String found = null;
        synchronized (RecordingWebViewShadow.scripts) {
            for (String script : RecordingWebViewShadow.scripts) {
                if (script.startsWith(prefix)) {
                    found = script;
                }
            }
        }
        return found == null ? null : JsonParser.parseString(found.substring(prefix.length(), found.length() - 1));
    }

    /** Hands the page's message to the app and waits for the event that answers it. */
    static JsonElement ask(AppHost host, String message, String answer) {
        RecordingWebViewShadow.scripts.clear();
        host.alert(message);
        AppHost.pumpUntil(() -> event(answer) != null, 10000);
        return event(answer);
    }

    static String op(String action, String params) {
        return "{\"command\":\"op\",\"action\":\"" + action + "\",\"params\":" + params + "}";
    }

    /** Firebase delivers a push with these data values to the app's messaging service. */
    static void deliver(Bundle push) {
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtras(push);
        Robolectric.buildService(PushNotificationListenerService.class, intent).create().startCommand(0, 1);
    }

    /** The system's view of the app's process: in the foreground or cached in the background. */
    static void setForeground(boolean foreground) {
        Context app = RuntimeEnvironment.getApplication();
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName(), Process.myPid(), new String[]{app.getPackageName()});
        info.importance = foreground ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(info));
    }

    static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    static List<Notification> posted() {
        return shadowOf(notifications()).getAllNotifications();
    }

    static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
    }
}
