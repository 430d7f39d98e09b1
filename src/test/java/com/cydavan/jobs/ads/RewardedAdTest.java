package com.cydavan.jobs.ads;

import com.cydavan.host.AppHost;
import com.cydavan.modules.ironsource.IronSourceActivity;
import com.google.gson.JsonObject;
import com.unity3d.mediation.LevelPlayAdInfo;
import com.unity3d.mediation.rewarded.LevelPlayRewardedAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static com.cydavan.jobs.ads.AdPage.event;
import static com.cydavan.jobs.ads.AdPage.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** initAd, hasRewardedVideo, showRewardedVideo: consent, then an ad loaded, shown, rewarded and clicked. */
@RunWith(RobolectricTestRunner.class)
public class RewardedAdTest {
    @Test
    public void consentThenAdIsLoadedShownRewardedAndClicked() throws Exception {
        AdPage page = new AdPage("ads-config.json");
        try {
            LevelPlayRewardedAd.supplyTestAd("DailyBonus", "chips", 500);
            page.send("initAd", "{\"uid\":\"7\"}");
            JsonObject consent = event("googleAdConsentStatus", 1);
            assertEquals("UNKNOWN", get(consent, "googleAdConsentStatus"));
            assertEquals("requestConsentError", get(consent, "errMsg"));
            page.runServices();
            assertEquals("true", get(event("notifyRewardedVideoAvailability", 1), "hasRewardedVideo"));
            page.send("hasRewardedVideo", "{}");
            page.runServices();
            assertEquals("true", get(event("hasRewardedVideo", 1), "hasRewardedVideo"));

            page.send("showRewardedVideo", "{\"placementName\":\"DailyBonus\",\"serverParams\":{\"spin\":\"3\"}}");
            page.runServices();
            ActivityController<IronSourceActivity> screen = page.runAdScreen();
            assertNotNull("ad screen", screen);
            JsonObject reward = event("rewardedVideoAdRewarded", 1);
            assertEquals("DailyBonus", get(reward, "placementName"));
            assertEquals("chips", get(reward, "rewardName"));
            assertEquals(500, reward.get("rewardAmount").getAsInt());
            assertTrue("closed with the ad", AppHost.pumpUntil(() -> screen.get().isFinishing(), 10000));

            // The SDK reports a tap on the ad with its placement.
            page.service.get().onAdClicked(new LevelPlayAdInfo("DailyBonus"));
            JsonObject click = event("rewardedVideoAdClicked", 1);
            assertEquals("chips", get(click, "rewardName"));
            assertEquals(500, click.get("rewardAmount").getAsInt());

            page.send("hasRewardedVideo", "{}");
            page.runServices();
            assertEquals("used up", "false", get(event("hasRewardedVideo", 2), "hasRewardedVideo"));
        } finally {
            page.server.stop();
        }
    }
}
