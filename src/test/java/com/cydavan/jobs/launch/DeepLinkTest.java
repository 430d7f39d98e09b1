package com.cydavan.jobs.launch;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.cydavan.MainActivity;
import com.cydavan.host.AppHost;
import com.cydavan.host.RecordingWebViewShadow;

import gameserver.GameServerStandIn;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Deep links: a ddc2 link goes to the page on wake; a ddc or app link relaunches with it until confirmed. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {
    private static String lastUrl() {
        List<String> urls = RecordingWebViewShadow.urls;
        return urls.get(urls.size() - 1);
    }

    @Test
    public void deepLinksReachThePage() throws Exception {
        GameServerStandIn server = new GameServerStandIn().start();
        try {
            AppHost host = new AppHost(server);
            host.start(new Intent(Intent.ACTION_VIEW, Uri.parse("ddc2://event/promo?id=7")));
            assertTrue(AppHost.pumpUntil(() -> !RecordingWebViewShadow.urls.isEmpty(), 20000));
            assertEquals("ddc2://event/promo?id=7", server.requests().stream().filter(r -> r.path.equals("/applaunching"))
                    .findFirst().get().form().get("deepLinkUrl"));
            host.controller.pause().resume();
            assertTrue(AppHost.pumpUntil(() -> Launch.events("wake").size() == 1, 5000));
            assertEquals("ddc2://event/promo?id=7", Launch.event("wake", 0).get("deepLinkUrl").getAsString());

            // An app link opened while running: Android resolves it through the manifest and hands
            // it to the running activity, which makes it a ddc link and relaunches the game with it.
            int loads = RecordingWebViewShadow.urls.size();
            Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://link.gameapp.example/open?link=promo9"))
                    .addCategory(Intent.CATEGORY_BROWSABLE);
            ActivityInfo target = host.activity().getPackageManager().resolveActivity(link, PackageManager.MATCH_DEFAULT_ONLY).activityInfo;
            assertEquals(MainActivity.class.getName(), target.name);
            host.controller.newIntent(link.setClassName(target.packageName, target.name));
            assertTrue(AppHost.pumpUntil(() -> RecordingWebViewShadow.urls.size() > loads, 20000));
            assertEquals(2, Launch.requests(server, "/mobile/config"));
            assertTrue(lastUrl(), lastUrl().contains("&deepLinkUrl=ddc://applink?scene=promo9"));

            // Confirmed by the page, the link is not sent again.
            host.alert(Launch.op("confirmPromotion", "{\"deepLinkUrl\":\"ddc://applink?scene=promo9\"}"));
            int loads2 = RecordingWebViewShadow.urls.size();
            host.alert(Launch.op("reloadGame", "{}"));
            assertTrue(AppHost.pumpUntil(() -> RecordingWebViewShadow.urls.size() > loads2, 20000));
            assertFalse(lastUrl(), lastUrl().contains("deepLinkUrl"));
        } finally {
            server.stop();
        }
    }
}
