package com.cydavan.jobs.push;

import android.Manifest;
import android.content.pm.PackageManager;

import com.cydavan.MainActivity;
import com.cydavan.host.AppHost;
import com.cydavan.host.RecordingWebViewShadow;
import com.google.gson.JsonObject;

import gameserver.GameServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static com.cydavan.jobs.push.PushHost.event;
import static com.cydavan.jobs.push.PushHost.notifications;
import static com.cydavan.jobs.push.PushHost.op;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The page asks for the notification permission (showPushReqPerm only once, registerPushNoti while
 * notifications are off); the user's answer and the ack URL reach the page on wake.
 */
@RunWith(RobolectricTestRunner.class)
public class PushPermissionTest {

    @Test
    public void permissionIsAskedAndTheAnswerReachesThePage() throws Exception {
        GameServerStandIn server = new GameServerStandIn().start();
        try {
            AppHost host = new AppHost(server);
            MainActivity activity = host.launch();
            shadowOf(notifications()).setNotificationsEnabled(false);
            ShadowActivity shadow = shadowOf(activity);

            host.alert(op("showPushReqPerm", "{}"));
            ShadowActivity.PermissionsRequest asked = shadow.getLastRequestedPermission();
            assertEquals(MainActivity.REQ_CODE_PUSH_PERMISSION, asked.requestCode);
            assertArrayEquals(new String[]{Manifest.permission.POST_NOTIFICATIONS}, asked.requestedPermissions);
            host.alert(op("showPushReqPerm", "{}"));
            assertSame(asked, shadow.getLastRequestedPermission());
            host.alert(op("registerPushNoti", "{\"ackUrl\":\"https://ack.example/p1\"}"));
            ShadowActivity.PermissionsRequest askedAgain = shadow.getLastRequestedPermission();
            assertNotSame(asked, askedAgain);
            assertEquals(MainActivity.REQ_CODE_PUSH_PERMISSION, askedAgain.requestCode);

            // the user allows: the system's dialog pauses the activity, answers, and resumes it
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
            shadowOf(notifications()).setNotificationsEnabled(true);
            host.controller.pause();
            activity.onRequestPermissionsResult(MainActivity.REQ_CODE_PUSH_PERMISSION,
                    new String[]{Manifest.permission.POST_NOTIFICATIONS}, new int[]{PackageManager.PERMISSION_GRANTED});
            RecordingWebViewShadow.scripts.clear();
            host.controller.resume();
            assertTrue(AppHost.pumpUntil(() -> event("wake") != null, 10000));
            JsonObject wake = event("wake").getAsJsonObject();
            assertTrue(wake.get("isPushEnabled").getAsBoolean());
            assertEquals("https://ack.example/p1", wake.get("ackUrl").getAsString());

            host.alert(op("registerPushNoti", "{}"));
            assertSame(askedAgain, shadow.getLastRequestedPermission());
        } finally {
            server.stop();
        }
    }
}
