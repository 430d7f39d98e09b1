package com.cydavan.jobs.ads;

import com.google.gson.JsonObject;
import com.unity3d.mediation.LevelPlayInitError;

import ads.ironsource.IronSourceInitListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.cydavan.jobs.ads.AdPage.event;
import static com.cydavan.jobs.ads.AdPage.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * What the page is told when ads can't run: ads off in the config, no uid, no ad unit, the SDK's
 * init failing, and a show asked for with no ad ready.
 */
@RunWith(RobolectricTestRunner.class)
public class AdErrorPathsTest {
    private static void assertInitFailed(int n, int code, String message) {
        JsonObject failed = event("rewardedVideoAdInitFailed", n);
        assertEquals(code, failed.get("error_code").getAsInt());
        assertEquals(message, get(failed, "error_message"));
    }

    @Test
    public void initAndShowFailuresReachThePage() throws Exception {
        AdPage page = new AdPage(null);
        try {
            page.send("initAd", "{\"uid\":\"7\"}");
            assertInitFailed(1, 0, "mobileConfig ironsource disabled");

            page.reloadConfig("no-ad-unit.json");
            page.send("initAd", "{}");
            assertInitFailed(2, 0, "uid is null");
            page.send("initAd", "{\"uid\":\"7\"}");
            assertInitFailed(3, 0, "initAd fail. reward Ad Unit Id is null");

            page.reloadConfig("ads-config.json");
            page.send("hasRewardedVideo", "{}");
            page.runServices();
            assertEquals("false", get(event("hasRewardedVideo", 1), "hasRewardedVideo"));
            page.send("showRewardedVideo", "{\"placementName\":\"DailyBonus\"}");
            page.runServices();
            JsonObject showFailed = event("rewardedVideoAdShowFailed", 1);
            assertEquals(-1, showFailed.get("error_code").getAsInt());
            assertEquals("RewardedAd not ready", get(showFailed, "error_message"));
            assertNull("no ad screen", page.runAdScreen());

            // The SDK's own init failure, with its code and message.
            new IronSourceInitListener(page.service.get(), "rewarded-unit-1", "7")
                    .onInitFailed(new LevelPlayInitError(501, "Init failed: missing app key"));
            assertInitFailed(4, 501, "Init failed: missing app key");
        } finally {
            page.server.stop();
        }
    }
}
