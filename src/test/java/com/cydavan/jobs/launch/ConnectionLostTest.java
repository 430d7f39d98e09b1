package com.cydavan.jobs.launch;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.cydavan.host.AppHost;
import com.cydavan.host.RecordingWebViewShadow;

import app.status.AppStatusManager;
import app.status.ConnectionFailView;

import gameserver.GameServerStandIn;

import java.util.Collections;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A lost connection in the lobby shows the connection-failed screen; its return takes it away. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionLostTest {
    private static final AppStatusManager status = AppStatusManager.Holder.INSTANCE;

    private AppHost host;
    private NetworkInfo wifi;

    private void network(boolean up) {
        ConnectivityManager cm = (ConnectivityManager) host.activity().getSystemService(Context.CONNECTIVITY_SERVICE);
        wifi = wifi == null ? cm.getActiveNetworkInfo() : wifi;
        shadowOf(cm).setActiveNetworkInfo(up ? wifi : null);
        host.activity().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppHost.pump(300);
    }

    private static boolean failShown() {
        return status.view instanceof ConnectionFailView && status.view.container != null
                && status.view.container.getParent() != null;
    }

    private static WebResourceRequest request(String url, boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    @Test
    public void connectionLossShowsFailScreenUntilItReturns() throws Exception {
        GameServerStandIn server = new GameServerStandIn().start();
        try {
            host = new AppHost(server);
            host.launch();
            host.alert(Launch.op("readyToShow", "{}"));
            host.alert(Launch.op("sendNativeLog", "{\"message\":\"lobbyIsLoaded\"}"));
            network(true);

            // Back within the 3 s grace: no screen.
            network(false);
            network(true);
            AppHost.pump(4000);
            assertNull(status.view);

            network(false);
            assertTrue(AppHost.pumpUntil(ConnectionLostTest::failShown, 10000));
            network(true);
            assertTrue(AppHost.pumpUntil(() -> status.view == null, 5000));

            WebView view = host.webView();
            String page = shadowOf(view).getLastLoadedUrl();
            int loads = RecordingWebViewShadow.urls.size();
            WebResourceError error = new WebResourceError() {
                public int getErrorCode() { return -2; }
                public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
            };

            // An image of the page fails to load: no reload, no screen.
            WebResourceRequest image = request("https://cdn.gameapp.example/img/missing.png", false);
            for (int i = 0; i < 4; i++) {
                shadowOf(view).getWebViewClient().onReceivedError(view, image, error);
            }
            assertEquals(loads, RecordingWebViewShadow.urls.size());
            AppHost.pump(500);
            assertNull(status.view);

            // The page's load fails: three reloads, then the screen.
            WebResourceRequest request = request(page, true);
            for (int i = 0; i < 3; i++) {
                shadowOf(view).getWebViewClient().onReceivedError(view, request, error);
            }
            assertEquals(loads + 3, RecordingWebViewShadow.urls.size());
            assertEquals(page, RecordingWebViewShadow.urls.get(loads + 2));
            AppHost.pump(500);
            assertNull(status.view);
            shadowOf(view).getWebViewClient().onReceivedError(view, request, error);
            assertTrue(AppHost.pumpUntil(ConnectionLostTest::failShown, 5000));
        } finally {
            server.stop();
        }
    }
}
