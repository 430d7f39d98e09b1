package com.cydavan.jobs.devpanel;

import android.content.Intent;
import android.view.View;

import com.cydavan.MainActivity;
import com.cydavan.R;
import com.cydavan.host.AppHost;
import com.cydavan.modules.ironsource.IronSourceAdService;

import gameserver.GameServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.cydavan.jobs.devpanel.DevPanel.click;
import static com.cydavan.jobs.devpanel.DevPanel.event;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * IronSource and Google UMP panels: each button sends its ad or consent action through the bridge,
 * as the page would (the stand-in's config has ads off, so initAd answers that).
 */
@RunWith(RobolectricTestRunner.class)
public class AdPanelsTest {
    @Test
    public void buttonsRunTheAdAndConsentActions() throws Exception {
        GameServerStandIn server = new GameServerStandIn().start();
        try {
            MainActivity app = new AppHost(server).launch();
            DevPanel panel = DevPanel.open(app);
            View ads = panel.show(R.id.btn_ironsource);
            click(ads, R.id.btn_init_ad);
            assertTrue(event("rewardedVideoAdInitFailed").contains("mobileConfig ironsource disabled"));
            click(ads, R.id.btn_has_rewarded);
            assertEquals("hasRewardedVideo", service(app).getStringExtra("type"));
            click(ads, R.id.btn_show_rewarded_video);
            Intent show = service(app);
            assertEquals("showRewardedVideo", show.getStringExtra("type"));
            assertEquals("default", show.getStringExtra("placementName"));
            assertEquals("param=test", show.getStringExtra("serverParams"));

            View ump = panel.show(R.id.btn_google_ump);
            click(ump, R.id.btn_init_google_ump);
            assertTrue(event("initGoogleUMPForUpdateStatus").contains("\"googleAdConsentStatus\""));
            click(ump, R.id.btn_google_consent_update);
            assertTrue(event("updateGoogleAdConsentStatus").contains("\"googleAdConsentStatus\""));
        } finally {
            server.stop();
        }
    }

    /** The ad service start the app asked for (other services' starts, such as the push token's, aside). */
    private static Intent service(MainActivity app) {
        Intent started;
        do {
            started = shadowOf(app).getNextStartedService();
        } while (!started.getComponent().getClassName().equals(IronSourceAdService.class.getName()));
        return started;
    }
}
