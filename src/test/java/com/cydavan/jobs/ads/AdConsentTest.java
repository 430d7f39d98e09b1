package com.cydavan.jobs.ads;

import com.facebook.FacebookSdk;
import com.facebook.ads.AdSettings;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.cydavan.jobs.ads.AdPage.event;
import static com.cydavan.jobs.ads.AdPage.events;
import static com.cydavan.jobs.ads.AdPage.get;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/**
 * initGoogleUMPForUpdate, updateGoogleAdConsent (consent server not reached), and the data
 * processing options the page sets for the Facebook ads and SDK.
 */
@RunWith(RobolectricTestRunner.class)
public class AdConsentTest {
    @Test
    public void consentStatusReachesPageAndDataProcessingReachesFacebook() throws Exception {
        AdPage page = new AdPage("ads-config.json");
        try {
            page.send("updateGoogleAdConsent", "{}");
            page.send("initGoogleUMPForUpdate", "{}");
            JsonObject init = event("initGoogleUMPForUpdateStatus", 1);
            assertEquals("UNKNOWN", get(init, "googleAdConsentStatus"));
            assertEquals("requestConsentError", get(init, "errMsg"));
            page.send("updateGoogleAdConsent", "{}");
            JsonObject update = event("updateGoogleAdConsentStatus", 1);
            assertEquals("UNKNOWN", get(update, "googleAdConsentStatus"));
            assertEquals("no answer before UMP was set up", 1, events("updateGoogleAdConsentStatus").size());

            String[] ldu = {"LDU"};
            page.send("setDataProcessingOptionsForFAN", "{\"useLDUForFAN\":\"true\"}");
            assertArrayEquals(ldu, AdSettings.getDataProcessingOptions());
            page.send("setDataProcessingOptionsForFBSDK", "{\"useLDUForFBSDK\":\"true\"}");
            assertArrayEquals(ldu, FacebookSdk.getDataProcessingOptions());
            page.send("setDataProcessingOptionsForFAN", "{\"useLDUForFAN\":\"false\"}");
            assertEquals(0, AdSettings.getDataProcessingOptions().length);
            page.send("setDataProcessingOptionsForFBSDK", "{\"useLDUForFBSDK\":\"false\"}");
            assertEquals(0, FacebookSdk.getDataProcessingOptions().length);
        } finally {
            page.server.stop();
        }
    }
}
