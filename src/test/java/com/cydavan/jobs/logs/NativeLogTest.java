package com.cydavan.jobs.logs;

import android.os.Build;

import com.cydavan.BuildConfigReader;
import com.cydavan.host.RecordingWebViewShadow;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.JsonObject;

import gameserver.GameServerStandIn;
import gameserver.ReceivedRequest;

import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * sendNativeLog, addHistoryLog and an error the app reports reach the configured log gateway with
 * their category and the device fields; on a device of the temp-log white list the history follows.
 */
@RunWith(RobolectricTestRunner.class)
public class NativeLogTest {
    @Test
    public void pageLogsAndAppErrorsReachTheGateway() throws Exception {
        GameServerStandIn server = new GameServerStandIn(Paths.get("src/test/resources/logs/mobile-config.json"), null).start();
        try {
            LogPage page = new LogPage(server);
            page.send("addHistoryLog", "{\"msg\":\"opened shop\"}");
            page.send("sendNativeLog", "{\"message\":\"spin failed\",\"type\":\"debug\"}");
            JsonObject line = page.line("spin failed");
            ReceivedRequest post = page.posts("spin failed").get(0);
            assertEquals("logs.test.example", post.host);
            assertEquals("/client-log/prod/ddc2/error", post.path);
            assertEquals("log_debug", line.get("m").getAsString());
            assertEquals("DDC2_ANDROID_NATIVE_LOG_NativeLog_From_MobileWeb", line.get("key").getAsString());
            String msg = line.get("msg").getAsString();
            assertTrue(msg, msg.startsWith("spin failed::[") && msg.endsWith("opened shop]"));
            String udid = server.requests().stream().filter(r -> r.path.equals("/applaunching")).findFirst().get().form().get("udid");
            assertEquals(udid, line.get("udid").getAsString());
            assertTrue(RecordingWebViewShadow.urls.get(0).endsWith("a_l_skey=" + line.get("alskey").getAsString()));
            assertEquals(Build.MODEL, line.get("device_type").getAsString());
            assertEquals(Build.VERSION.SDK_INT + "_64", line.get("os").getAsString());
            assertEquals(BuildConfigReader.versionName, line.get("client_ver").getAsString());
            assertEquals("mobile", line.get("client_type").getAsString());

            page.send("sendNativeLog", "{\"type\":\"debug\"}");
            page.send("trackingEvent", "{\"eventName\":\"Spin\",\"data\":\"not a map\"}");
            JsonObject error = page.line("java.lang.ClassCastException");
            assertEquals("log_error", error.get("m").getAsString());
            assertEquals("DDC2_ANDROID_NATIVE_LOG_DoubledownBridge.trackEvent", error.get("key").getAsString());
            assertTrue(FirebaseCrashlytics.getInstance().recordedExceptions.stream().anyMatch(t -> t instanceof ClassCastException));
            assertEquals("a sendNativeLog without message sends nothing", 1, server.requests().stream()
                    .filter(r -> r.body.contains("\"log_debug\"") && r.body.contains("NativeLog_From_MobileWeb")).count());
        } finally {
            server.stop();
        }
    }
}
