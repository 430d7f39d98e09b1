package com.cydavan.jobs.launch;

import com.cydavan.host.AppHost;
import com.cydavan.host.RecordingWebViewShadow;
import com.google.gson.JsonObject;

import gameserver.GameServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The page hears "sleep" and "wake" as the app goes to the background and back; reloadGame starts over. */
@RunWith(RobolectricTestRunner.class)
public class LifecycleTest {
    @Test
    public void sleepWakeAndReload() throws Exception {
        GameServerStandIn server = new GameServerStandIn().start();
        try {
            AppHost host = new AppHost(server);
            host.launch();
            host.alert(Launch.op("registerPushNoti", "{\"ackUrl\":\"https://api.playhub.example/push/ack?id=41\"}"));
            AppHost.pump(500);

            host.controller.pause();
            assertTrue(AppHost.pumpUntil(() -> Launch.events("sleep").size() == 1, 5000));
            host.controller.resume();
            assertTrue(AppHost.pumpUntil(() -> Launch.events("wake").size() == 1, 5000));
            JsonObject wake = Launch.event("wake", 0);
            assertTrue(wake.get("isPushEnabled").getAsBoolean());
            assertEquals("https://api.playhub.example/push/ack?id=41", wake.get("ackUrl").getAsString());

            // The ack URL is handed over once.
            host.controller.pause().resume();
            assertTrue(AppHost.pumpUntil(() -> Launch.events("wake").size() == 2, 5000));
            assertFalse(Launch.event("wake", 1).has("ackUrl"));

            // The relaunch reads the config anew: with useExpConcurrency the wake reads the ack URL
            // through the storage client.
            server.setConfigFile(Launch.config("exp-concurrency.json"));
            int loads = RecordingWebViewShadow.urls.size();
            host.alert(Launch.op("reloadGame", "{}"));
            assertTrue(AppHost.pumpUntil(() -> RecordingWebViewShadow.urls.size() > loads, 20000));
            assertEquals(2, Launch.requests(server, "/mobile/config"));
            assertEquals(2, Launch.requests(server, "/applaunching"));
            host.alert(Launch.op("registerPushNoti", "{\"ackUrl\":\"https://api.playhub.example/push/ack?id=42\"}"));
            AppHost.pump(500);
            host.controller.pause().resume();
            assertTrue(AppHost.pumpUntil(() -> Launch.events("wake").size() == 3, 5000));
            assertEquals("https://api.playhub.example/push/ack?id=42", Launch.event("wake", 2).get("ackUrl").getAsString());
        } finally {
            server.stop();
        }
    }
}
