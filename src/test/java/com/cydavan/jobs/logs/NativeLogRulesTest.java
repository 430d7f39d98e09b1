package com.cydavan.jobs.logs;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import gameserver.GameServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/**
 * The rules of sendNativeLog: a missing or unknown type is an error, no history follows off the
 * white list, and "lobbyIsLoaded" sends the loading time once.
 */
@RunWith(RobolectricTestRunner.class)
public class NativeLogRulesTest {
    @Test
    public void categoriesHistoryAndLobbyLoadedOnce() throws Exception {
        GameServerStandIn server = new GameServerStandIn().start();
        try {
            LogPage page = new LogPage(server);
            page.send("addHistoryLog", "{\"msg\":\"opened shop\"}");
            page.send("sendNativeLog", "{\"message\":\"no type\"}");
            page.send("sendNativeLog", "{\"message\":\"odd type\",\"type\":\"verbose\"}");
            assertEquals("log_error", page.line("no type").get("m").getAsString());
            assertEquals("no history off the white list", "no type", page.line("no type").get("msg").getAsString());
            assertEquals("log_error", page.line("odd type").get("m").getAsString());

            page.send("sendNativeLog", "{\"message\":\"lobbyIsLoaded\"}");
            assertEquals("log_monitoring", page.line("loadingTime=").get("m").getAsString());
            page.send("sendNativeLog", "{\"message\":\"lobbyIsLoaded\"}");
            page.send("sendNativeLog", "{\"message\":\"after lobby\"}");
            page.line("after lobby");
            assertEquals(1, page.posts("loadingTime=").size());
            assertEquals(1, FirebaseCrashlytics.getInstance().logs.stream().filter("LOBBY_LOADED"::equals).count());
        } finally {
            server.stop();
        }
    }
}
