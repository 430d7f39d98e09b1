package com.cydavan.jobs.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import com.cydavan.R;
import com.cydavan.host.AppHost;
import com.cydavan.modules.pushnotification.ADMNotificationService;
import com.cydavan.modules.pushnotification.ADMNotificationServiceJob;

import gameserver.GameServerStandIn;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.cydavan.jobs.push.PushHost.deliver;
import static com.cydavan.jobs.push.PushHost.posted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** How a push received in the background is posted: channel sounds, image layouts, ids and tags, ADM. */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationRulesTest {
    private NotificationManager nm;

    @Before
    public void inBackground() {
        PushHost.setForeground(false);
        nm = PushHost.notifications();
    }

    private static Bundle push(String id, String... keyValues) {
        Bundle push = new Bundle();
        if (id != null) {
            push.putString("id", id);
        }
        for (int i = 0; i < keyValues.length; i += 2) {
            push.putString(keyValues[i], keyValues[i + 1]);
        }
        return push;
    }

    private Notification postedAs(String tag, int id) {
        AppHost.pumpUntil(() -> shadowOf(nm).getNotification(tag, id) != null, 10000);
        return shadowOf(nm).getNotification(tag, id);
    }

    @Test
    public void eachSoundHasItsChannelAndUnknownSoundsShareTheDefault() {
        deliver(push("1", "title", "t", "payload", "p", "sound", "push_money_bag"));
        deliver(push("2", "title", "t", "payload", "p", "sound", "ding"));
        assertEquals("push_money_bag", postedAs(null, 1).getChannelId());
        assertEquals("DDC Default", postedAs(null, 2).getChannelId());
        Uri sound = nm.getNotificationChannel("push_money_bag").getSound();
        assertEquals("android.resource", sound.getScheme());
        assertEquals(String.valueOf(R.raw.push_money_bag), sound.getLastPathSegment());
        assertEquals(Settings.System.DEFAULT_NOTIFICATION_URI, nm.getNotificationChannel("DDC Default").getSound());
    }

    @Test
    public void imagePushesUseTheirLayoutsWhenTheImagesDownload() throws Exception {
        Path dir = Files.createTempDirectory("push-images");
        Files.write(dir.resolve("img.png"), Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg=="));
        GameServerStandIn server = new GameServerStandIn(null, dir).start();
        try {
            String image = "http://127.0.0.1:" + server.port() + "/img.png";
            String missing = "http://127.0.0.1:" + server.port() + "/missing.png";
            deliver(push("11", "sendType", "1", "smallImageUrl", image, "bigImageUrl", image));
            deliver(push("12", "sendType", "2", "title", "", "payload", "Spin <b>now</b>", "bigImageUrl", image));
            deliver(push("13", "title", "Big", "payload", "p", "big_picture", image));
            deliver(push("14", "sendType", "1", "smallImageUrl", missing, "bigImageUrl", missing));

            assertEquals(R.layout.image_push_type1, postedAs(null, 11).contentView.getLayoutId());
            assertEquals(R.layout.image_push_type1_expands, postedAs(null, 11).bigContentView.getLayoutId());
            assertEquals(R.layout.image_push_type2, postedAs(null, 12).contentView.getLayoutId());
            assertEquals(R.layout.image_push_type2_expands, postedAs(null, 12).bigContentView.getLayoutId());
            assertEquals("android.app.Notification$BigPictureStyle",
                    postedAs(null, 13).extras.getString(Notification.EXTRA_TEMPLATE));
            assertNull(postedAs(null, 14).contentView);
            assertNull(postedAs(null, 14).bigContentView);
        } finally {
            server.stop();
        }
    }

    @Test
    public void pushWithoutIdOrWithTagIsPostedAndUninstallTrackingIsNot() {
        deliver(push("21", "title", "tagged", "tag", "daily"));
        deliver(push(null, "title", "no id"));
        deliver(push(null, "af-uinstall-tracking", "true"));
        assertTrue(postedAs("daily", 21) != null);
        assertTrue(AppHost.pumpUntil(() -> posted().size() == 2, 10000));
        AppHost.pump(500);
        assertEquals(2, posted().size());
        assertTrue(posted().stream().anyMatch(n -> "no id".equals(n.extras.getString(Notification.EXTRA_TITLE))));
    }

    @Test
    public void textPushWithSubtitleAndNoPayloadIsPosted() {
        deliver(push("15", "title", "t", "subtitle", "s"));
        Notification n = postedAs(null, 15);
        assertTrue(n != null);
        assertEquals("s", n.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES)[0].toString());
    }

    @Test
    public void admMessageGoesThroughItsJobToTheTray() {
        Context app = RuntimeEnvironment.getApplication();
        new ADMNotificationService.Receiver().onReceive(app, new Intent("com.amazon.device.messaging.intent.RECEIVE")
                .putExtras(push("31", "title", "From ADM", "payload", "hello")));
        JobInfo job = ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs().get(0);
        Robolectric.buildService(ADMNotificationServiceJob.class).create().get().onStartJob(new JobParameters(null, null,
                job.getId(), job.getExtras(), job.getTransientExtras(), null, 0, false, false, false, null, null, null));
        assertEquals("From ADM", postedAs(null, 31).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("hello", postedAs(null, 31).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }
}
