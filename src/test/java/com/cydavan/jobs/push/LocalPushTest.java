package com.cydavan.jobs.push;

import android.app.AlarmManager;
import android.app.Notification;

import com.cydavan.host.AppHost;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import gameserver.GameServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import static com.cydavan.jobs.push.PushHost.alarms;
import static com.cydavan.jobs.push.PushHost.ask;
import static com.cydavan.jobs.push.PushHost.notifications;
import static com.cydavan.jobs.push.PushHost.op;
import static com.cydavan.jobs.push.PushHost.posted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The page sets a local reminder: an alarm is set and the reminder listed; when it comes due with
 * the game in the background (not while it is shown) it is posted, and listed as delivered. An id
 * registered again fires with its new message.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalPushTest {

    static String register(String id, String uid, long delayMs) {
        return op("registerLocalPush", "{\"id\":\"" + id + "\",\"uid\":\"" + uid + "\",\"title\":\"Reminder " + id
                + "\",\"message\":\"Come back " + id + "\",\"triggerAtMillis\":" + delayMs + "}");
    }

    static JsonArray list(AppHost host) {
        return ask(host, op("getLocalPushList", "{}"), "receiveLocalPushList").getAsJsonArray();
    }

    @Test
    public void reminderIsScheduledListedAndPostedWhenDue() throws Exception {
        GameServerStandIn server = new GameServerStandIn().start();
        try {
            AppHost host = new AppHost(server);
            host.launch();

            long before = System.currentTimeMillis();
            host.alert(register("21", "u1", 1500));
            assertTrue(AppHost.pumpUntil(() -> !alarms().getScheduledAlarms().isEmpty(), 10000));
            ShadowAlarmManager.ScheduledAlarm alarm = alarms().getScheduledAlarms().get(0);
            assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
            assertTrue(alarm.triggerAtTime >= before + 1500);
            JsonObject pending = list(host).get(0).getAsJsonObject();
            assertEquals("21", pending.get("id").getAsString());
            assertEquals("N", pending.get("deliveredYN").getAsString());

            // due while the game is shown: not posted; due after the user left: posted
            AppHost.pumpUntil(() -> System.currentTimeMillis() > alarm.triggerAtTime, 10000);
            alarm.operation.send();
            AppHost.pump(1000);
            assertTrue(posted().isEmpty());
            host.controller.pause().stop();
            alarms().fireAlarm(alarm);
            assertTrue(AppHost.pumpUntil(() -> !posted().isEmpty(), 10000));
            Notification n = posted().get(0);
            assertEquals("Reminder 21", n.extras.getString(Notification.EXTRA_TITLE));
            assertEquals("Come back 21", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

            JsonArray delivered = list(host);
            assertEquals(1, delivered.size());
            assertEquals("Y", delivered.get(0).getAsJsonObject().get("deliveredYN").getAsString());
            assertEquals("Come back 21", delivered.get(0).getAsJsonObject().get("message").getAsString());

            // an id registered again fires with its new message
            host.alert(register("22", "u1", 60000));
            host.alert(op("registerLocalPush", "{\"id\":\"22\",\"uid\":\"u1\",\"title\":\"Reminder 22\","
                    + "\"message\":\"Spin again\",\"triggerAtMillis\":60000}"));
            alarms().fireAlarm(alarms().peekNextScheduledAlarm());
            assertTrue(AppHost.pumpUntil(() -> posted().size() == 2, 10000));
            assertEquals("Spin again",
                    shadowOf(notifications()).getNotification(22).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        } finally {
            server.stop();
        }
    }
}
