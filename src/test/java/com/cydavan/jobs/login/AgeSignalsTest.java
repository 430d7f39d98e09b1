package com.cydavan.jobs.login;

import com.cydavan.host.AppHost;
import com.cydavan.modules.agesignals.model.GoogleAgeSignalsResponse;
import com.google.android.play.agesignals.AgeSignalsManagerFactory;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import gameserver.GameServerStandIn;

import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import agesignals.AgeSignalsHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * With usePrilaTorMinVer met, a sign-in first asks Play for the age signals: they are posted to the
 * server and kept, and the sign-in goes on to the game.
 */
@RunWith(RobolectricTestRunner.class)
public class AgeSignalsTest {
    @Test
    public void signalsArePostedAndCachedOnSignIn() throws Exception {
        GameServerStandIn server = new GameServerStandIn(Paths.get("src/test/resources/login/age-signals.json"), null).start();
        try {
            AgeSignalsManagerFactory.supplyTestAnswer(1, 0, 18, 20, "install-7");
            AppHost host = new AppHost(server);
            host.launch();
            Page page = new Page(host);
            page.send("guestSignIn", "{}");
            page.expect(Page.LANDING_PAGE);
            String udid = page.requests("/device/age/signals").get(0).form().get("udid");
            JsonObject sent = JsonParser.parseString(server.ageSignals(udid)).getAsJsonObject();
            assertEquals("install-7", sent.get("installId").getAsString());
            assertTrue(AppHost.pumpUntil(() -> AgeSignalsHelper.getCachedGoogleResponse() != null, 10000));
            GoogleAgeSignalsResponse cached = AgeSignalsHelper.getCachedGoogleResponse();
            assertEquals(new GoogleAgeSignalsResponse(0, null, null, 18, 20, "install-7", null), cached);
        } finally {
            server.stop();
        }
    }
}
