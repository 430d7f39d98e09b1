package com.cydavan.jobs.logs;

import android.os.Looper;

import com.appsflyer.AppsFlyerLib;
import com.appsflyer.deeplink.DeepLink;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.JsonObject;

import console.ConsoleLogStore;

import gameserver.GameServerStandIn;

import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The page's tracking messages: events reach AppsFlyer, the one-link data is answered once, the uid
 * reaches AppsFlyer and the log lines, ids and meta flows reach Crashlytics, and the console queues
 * the page's global messages (debug build).
 */
@RunWith(RobolectricTestRunner.class)
public class TrackingTest {
    @Test
    public void trackingMessagesReachTheirServices() throws Exception {
        GameServerStandIn server = new GameServerStandIn().start();
        try {
            LogPage page = new LogPage(server);
            AppsFlyerLib appsFlyer = AppsFlyerLib.getInstance();
            appsFlyer.openTestDeepLink(new DeepLink(new JSONObject().put("deep_link_value", "promo7")));
            shadowOf(Looper.getMainLooper()).idle();
            page.send("trackingEvent", "{\"eventName\":\"AppLogin\",\"data\":{\"level\":\"3\"}}");
            page.send("trackingEvent", "{\"eventName\":\"LevelUp\",\"data\":{}}");
            page.send("trackingEvent", "{\"eventName\":\"LevelUp\",\"data\":{\"level\":\"4\"}}");
            assertEquals("[af_login, levelup]", appsFlyer.eventNames.toString());
            assertEquals("3", ((Map<?, ?>) appsFlyer.eventValues.get(0).get("data")).get("level"));

            page.send("requestOneLinkData", "{}");
            JsonObject oneLink = LogPage.event("responseOneLinkData", 1);
            assertEquals("promo7", oneLink.getAsJsonObject("deepLinkData").get("deep_link_value").getAsString());
            page.send("requestOneLinkData", "{}");
            assertEquals("given once", 0, LogPage.event("responseOneLinkData", 2).size());

            page.send("sendAWSKinesisBaseInfo", "{\"uid\":\"4242\"}");
            assertEquals("4242", appsFlyer.customerUserId);
            page.send("sendNativeLog", "{\"message\":\"with uid\"}");
            assertEquals("4242", page.line("with uid").get("uid").getAsString());

            FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
            page.send("updateTrackingId", "{\"id\":\"track-9\"}");
            assertEquals("track-9", crashlytics.userId);
            page.send("sendFirebaseCrashlyticsMetaFlow", "{\"flow\":\"lobby\"}");
            assertEquals("{flow=lobby}", crashlytics.customKeys.get("meta_flow_0"));

            page.send("globalHandler", "{\"msg\":\"console line\"}");
            assertTrue(ConsoleLogStore.getInstance().lines.contains("console line"));
        } finally {
            server.stop();
        }
    }
}
