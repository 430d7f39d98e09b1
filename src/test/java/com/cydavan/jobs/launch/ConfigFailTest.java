package com.cydavan.jobs.launch;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

import com.cydavan.MainActivity;
import com.cydavan.host.AppHost;
import com.cydavan.host.RecordingWebViewShadow;

import app.status.AppStatusManager;
import app.status.ConnectionFailView;

import gameserver.GameServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A config request that fails, then fails again on its retry, ends on the connection-failed screen. */
@RunWith(RobolectricTestRunner.class)
public class ConfigFailTest {
    @Test
    public void configFailingTwiceShowsConnectionFailed() throws Exception {
        GameServerStandIn server = new GameServerStandIn().start();
        try {
            // The first request meets a server error on each of the HTTP client's three tries,
            // its retry a reply that is not JSON.
            for (int i = 0; i < 3; i++) {
                server.answerNext("/mobile/config", 503, "");
            }
            server.answerNext("/mobile/config", 200, "<html>Service Unavailable</html>");
            MainActivity app = new AppHost(server).start(new Intent(Intent.ACTION_MAIN));
            AppStatusManager status = AppStatusManager.Holder.INSTANCE;
            assertTrue(AppHost.pumpUntil(() -> status.view instanceof ConnectionFailView && status.view.container != null
                    && status.view.container.getParent() == app.getWindow().getDecorView(), 20000));
            assertEquals(4, Launch.requests(server, "/mobile/config"));

            // The network coming back before any page was loaded leaves the screen up.
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            AppHost.pump(1000);
            assertTrue(status.view instanceof ConnectionFailView && status.view.container.getVisibility() == View.VISIBLE);
            assertEquals(4, Launch.requests(server, "/mobile/config"));
            assertTrue(RecordingWebViewShadow.urls.isEmpty());
        } finally {
            server.stop();
        }
    }
}
