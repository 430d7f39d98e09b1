package com.cydavan.jobs.push;

import com.cydavan.host.AppHost;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import app.bridge.DoubledownBridge;
import gameserver.GameServerStandIn;

import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import static com.cydavan.jobs.push.LocalPushTest.list;
import static com.cydavan.jobs.push.LocalPushTest.register;
import static com.cydavan.jobs.push.PushHost.alarms;
import static com.cydavan.jobs.push.PushHost.op;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Which reminders are kept: a time in the past sets nothing, sign-in drops the expired ones, and
 * unregistering by id, by uid or by every other uid cancels exactly those.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalPushRulesTest {

    private static Set<String> ids(JsonArray entries) {
        Set<String> ids = new TreeSet<>();
        for (JsonElement entry : entries) {
            ids.add(entry.getAsJsonObject().get("id").getAsString());
        }
        return ids;
    }

    private static Set<String> alarmIds() {
        Set<String> ids = new TreeSet<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            ids.add(shadowOf(alarm.operation).getSavedIntent().getStringExtra("id"));
        }
        return ids;
    }

    private static Set<String> set(String... ids) {
        return new TreeSet<>(Arrays.asList(ids));
    }

    @Test
    public void pastTimesExpiredEntriesAndUnregisterByIdAndUid() throws Exception {
        GameServerStandIn server = new GameServerStandIn().start();
        try {
            AppHost host = new AppHost(server);
            host.launch();
            host.alert(register("31", "u1", 60000));
            host.alert(register("32", "u2", 60000));
            host.alert(register("33", "u2", 60000));
            host.alert(register("36", "u3", 60000));
            host.alert(register("34", "u9", 1));
            host.alert(register("35", "u1", -5000));
            assertTrue(AppHost.pumpUntil(() -> alarmIds().size() == 5, 10000));
            assertEquals(set("31", "32", "33", "34", "36"), alarmIds());
            assertEquals(set("31", "32", "33", "36"), ids(list(host)));

            // signing in keeps only the entries still to come
            host.alert(op("guestSignIn", "{}"));
            assertTrue(AppHost.pumpUntil(() ->
                    DoubledownBridge.getInstance().storage.reader.readLocalPushNoti().size() == 4, 20000));
            assertEquals(set("31", "32", "33", "36"), ids(DoubledownBridge.getInstance().storage.reader.readLocalPushNoti()));

            host.alert(op("unregisterLocalPush", "{\"id\":[\"36\"]}"));
            assertEquals(set("31", "32", "33"), ids(list(host)));
            assertEquals(set("31", "32", "33", "34"), alarmIds());

            host.alert(op("unRegLocalPushIncByUid", "{\"uid\":\"u2\"}"));
            assertEquals(set("31"), ids(list(host)));
            assertEquals(set("31", "34"), alarmIds());

            host.alert(register("37", "u3", 60000));
            host.alert(op("unRegLocalPushExcByUid", "{\"uid\":\"u1\"}"));
            assertEquals(set("31"), ids(list(host)));
            assertEquals(set("31", "34"), alarmIds());
        } finally {
            server.stop();
        }
    }
}
