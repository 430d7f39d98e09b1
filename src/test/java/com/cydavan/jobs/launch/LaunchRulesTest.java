package com.cydavan.jobs.launch;

import android.net.Uri;

import com.cydavan.modules.DeepLinkHandler;
import com.cydavan.modules.UpdateChecker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules the launch rests on: version comparison and which links the deep-link handler keeps. */
@RunWith(RobolectricTestRunner.class)
public class LaunchRulesTest {
    @Test
    public void appVersionAgainstMinVersion() {
        // The app is 1.0.0; parts compare as numbers, left to right.
        assertTrue(UpdateChecker.isAppUpToDate("0.10.99"));
        assertFalse(UpdateChecker.isAppUpToDate("1.0.1"));
        assertTrue(UpdateChecker.isAppUpToDate("1"));
    }

    @Test
    public void keptDeepLink() {
        DeepLinkHandler links = DeepLinkHandler.getInstance();
        links.processIntent(Uri.parse("ddc://promo?id=3"));
        // Other schemes leave the kept link alone.
        links.processIntent(Uri.parse("fbconnect://success"));
        links.processIntent(Uri.parse("https://www.playhub.example/m/"));
        assertEquals("ddc://promo?id=3", links.getDeepLinkUrl());
        assertTrue(links.startsWithDDC());

        links.processIntent(Uri.parse("ddc2-dev://event/7"));
        assertTrue(links.startsWithDDC2());
        assertFalse(links.clearDeepLinkUrl("ddc2-dev://event/8"));
        assertTrue(links.clearDeepLinkUrl("ddc2-dev://event/7"));
        assertNull(links.getDeepLinkUrl());
    }
}
