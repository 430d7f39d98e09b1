package com.cydavan.jobs.push;

import android.app.Notification;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.cydavan.host.AppHost;
import com.cydavan.host.RecordingWebViewShadow;
import com.cydavan.modules.pushnotification.PushNotificationListenerService;

import gameserver.GameServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.cydavan.jobs.push.PushHost.ask;
import static com.cydavan.jobs.push.PushHost.deliver;
import static com.cydavan.jobs.push.PushHost.event;
import static com.cydavan.jobs.push.PushHost.op;
import static com.cydavan.jobs.push.PushHost.posted;
import static com.cydavan.jobs.push.PushHost.setForeground;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A new push token reaches the app's messaging service. A push from Firebase: in the foreground its URL is kept for the page; in the background it is
 * posted, and tapping it brings its link to the page.
 */
@RunWith(RobolectricTestRunner.class)
public class RemotePushTest {
    private static final String GET_URL = op("getStoragedPushUrl", "{}");

    @Test
    public void foregroundPushIsKeptForThePageBackgroundPushIsPostedAndTapped() throws Exception {
        GameServerStandIn server = new GameServerStandIn().start();
        try {
            AppHost host = new AppHost(server);
            host.launch();

            // The launch's push token was new: the app's messaging service takes it and hands it on.
            Intent newToken = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            assertEquals("com.google.firebase.messaging.NEW_TOKEN", newToken.getAction());
            Robolectric.buildService(PushNotificationListenerService.class, newToken).create().startCommand(0, 1);
            SharedPreferences appsFlyer = RuntimeEnvironment.getApplication().getSharedPreferences("appsflyer-data", 0);
            assertTrue(AppHost.pumpUntil(() -> newToken.getStringExtra("token").equals(appsFlyer.getString("uninstall_token", null)), 10000));

            setForeground(true);
            Bundle push = new Bundle();
            push.putString("foreground", "Y");
            push.putString("uri", "ddc2://event?promo=7");
            push.putString("title", "Bonus");
            deliver(push);
            assertTrue(AppHost.pumpUntil(() -> ask(host, GET_URL, "receivedStoragedPushUrl").getAsJsonObject()
                    .get("url").getAsString().equals("ddc2://event?promo=7"), 10000));
            host.alert(op("removeStoragedPushUrl", "{}"));
            assertEquals("", ask(host, GET_URL, "receivedStoragedPushUrl").getAsJsonObject().get("url").getAsString());
            assertTrue(posted().isEmpty());

            host.controller.pause().stop();
            setForeground(false);
            push.putString("payload", "Your free chips are waiting");
            deliver(push);
            assertTrue(AppHost.pumpUntil(() -> !posted().isEmpty(), 10000));
            Notification n = posted().get(0);
            assertEquals("Bonus", n.extras.getString(Notification.EXTRA_TITLE));
            assertEquals("Your free chips are waiting", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

            Intent tap = shadowOf(n.contentIntent).getSavedIntent();
            RecordingWebViewShadow.scripts.clear();
            host.controller.newIntent(tap).restart().resume();
            assertTrue(AppHost.pumpUntil(() -> event("wake") != null, 10000));
            assertEquals("ddc2://event?promo=7", event("wake").getAsJsonObject().get("deepLinkUrl").getAsString());
        } finally {
            server.stop();
        }
    }
}
