package com.cydavan.jobs.ads;

import com.google.android.ump.ConsentInformation.ConsentStatus;
import com.google.android.ump.ConsentInformation.PrivacyOptionsRequirementStatus;
import com.google.android.ump.UserMessagingPlatform;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.cydavan.jobs.ads.AdPage.event;
import static com.cydavan.jobs.ads.AdPage.get;
import static org.junit.Assert.assertEquals;

/**
 * The consent server reached: a required form that can't load still lets ads start; the update
 * answers carry the server's statuses; the privacy options form is offered only when required.
 */
@RunWith(RobolectricTestRunner.class)
public class ConsentAnsweredTest {
    @Test
    public void consentServerAnswersReachThePageAndAdsStartWhateverTheForm() throws Exception {
        AdPage page = new AdPage("ads-config.json");
        try {
            UserMessagingPlatform.supplyTestConsentInfo(ConsentStatus.REQUIRED, PrivacyOptionsRequirementStatus.REQUIRED);
            page.send("initAd", "{\"uid\":\"7\"}");
            JsonObject consent = event("googleAdConsentStatus", 1);
            assertEquals("REQUIRED", get(consent, "googleAdConsentStatus"));
            assertEquals("loadFormError", get(consent, "errMsg"));
            page.runServices();
            assertEquals("ads started", "false", get(event("notifyRewardedVideoAvailability", 1), "hasRewardedVideo"));

            page.send("initGoogleUMPForUpdate", "{}");
            JsonObject init = event("initGoogleUMPForUpdateStatus", 1);
            assertEquals("REQUIRED", get(init, "googleAdPrivacyOptionsStatus"));
            assertEquals("success", get(init, "errMsg"));
            page.send("updateGoogleAdConsent", "{}");
            assertEquals("privacy form", "loadFormError", get(event("updateGoogleAdConsentStatus", 1), "errMsg"));

            UserMessagingPlatform.supplyTestConsentInfo(ConsentStatus.OBTAINED, PrivacyOptionsRequirementStatus.NOT_REQUIRED);
            page.send("initGoogleUMPForUpdate", "{}");
            assertEquals("OBTAINED", get(event("initGoogleUMPForUpdateStatus", 2), "googleAdConsentStatus"));
            page.send("initAd", "{\"uid\":\"7\"}");
            JsonObject again = event("googleAdConsentStatus", 2);
            assertEquals("OBTAINED", get(again, "googleAdConsentStatus"));
            assertEquals("success", get(again, "errMsg"));
            page.send("updateGoogleAdConsent", "{}");
            assertEquals("NOT_REQUIRED", get(event("updateGoogleAdConsentStatus", 2), "errMsg"));
        } finally {
            page.server.stop();
        }
    }
}
