package com.cydavan.jobs.launch;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import com.cydavan.MainActivity;
import com.cydavan.R;
import com.cydavan.host.AppHost;
import com.cydavan.host.RecordingWebViewShadow;
import com.cydavan.modules.utils.HttpClient;

import app.status.AppStatusManager;
import app.status.ConnectionFailView;

import gameserver.GameServerStandIn;

import java.io.IOException;
import java.util.Collections;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import okhttp3.Interceptor;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.ForwardingSource;
import okio.Okio;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A config request that fails, then fails again on its retry, ends on the connection-failed screen.
 *  A ddc link relaunches the game; a config reply that breaks off, or tries that lose the connection,
 *  are retried. A web view that can't be made ends on the web view error. */
@RunWith(RobolectricTestRunner.class)
public class ConfigFailTest {
    /** What the next tries of the config request meet, in order: "cut" breaks the reply's body off
     *  halfway, "lost" loses the connection, "" lets the reply through. */
    private static final Queue<String> faults = new ConcurrentLinkedQueue<>();

    private static Response fault(Interceptor.Chain chain) throws IOException {
        String fault = chain.request().url().encodedPath().equals("/mobile/config") ? faults.poll() : null;
        if ("lost".equals(fault)) {
            throw new IOException("Connection reset");
        }
        Response response = chain.proceed(chain.request());
        if (!"cut".equals(fault)) {
            return response;
        }
        String text = response.body().string();
        ForwardingSource half = new ForwardingSource(new Buffer().writeUtf8(text.substring(0, text.length() / 2))) {
            @Override
            public long read(Buffer sink, long count) throws IOException {
                long read = super.read(sink, count);
                if (read == -1) {
                    throw new IOException("unexpected end of stream");
                }
                return read;
            }
        };
        return response.newBuilder().body(ResponseBody.create(Okio.buffer(half), null, -1)).build();
    }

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
            AppHost host = new AppHost(server);
            HttpClient http = HttpClient.SingletonHolder.INSTANCE;
            http.overrideClient = http.overrideClient.newBuilder().addInterceptor(ConfigFailTest::fault).build();
            MainActivity app = host.start(new Intent(Intent.ACTION_MAIN));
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

            // A ddc link relaunches: the config reply breaks off halfway; its retry brings the game.
            faults.add("cut");
            host.controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("ddc://promo?id=3")));
            assertTrue(AppHost.pumpUntil(() -> !RecordingWebViewShadow.urls.isEmpty(), 20000));
            assertEquals(6, Launch.requests(server, "/mobile/config"));

            // Another link: a server error, then the connection is lost on the next two tries; the
            // retry brings the game again.
            int loads = RecordingWebViewShadow.urls.size();
            server.answerNext("/mobile/config", 503, "");
            Collections.addAll(faults, "", "lost", "lost");
            host.controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("ddc://promo?id=4")));
            assertTrue(AppHost.pumpUntil(() -> RecordingWebViewShadow.urls.size() > loads, 20000));
            assertEquals(8, Launch.requests(server, "/mobile/config"));
        } finally {
            server.stop();
        }
    }

    /** The system web view when its package is missing. */
    @Implements(WebView.class)
    public static class MissingWebView extends ShadowWebView {
        @Implementation
        protected void __constructor__(Context context) {
            throw new RuntimeException("Failed to load WebView provider: No WebView installed");
        }
    }

    @Test
    @Config(shadows = MissingWebView.class)
    public void missingWebViewShowsErrorAndCloses() throws Exception {
        GameServerStandIn server = new GameServerStandIn().start();
        try {
            MainActivity app = new AppHost(server).start(new Intent(Intent.ACTION_MAIN));
            assertTrue(AppHost.pumpUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 20000));
            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(app.getString(R.string.webviewErrorMessage), shadowOf(dialog).getMessage().toString());
            assertFalse(app.isFinishing());
            AppHost.pump(1000);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            AppHost.pump(300);
            assertTrue(app.isFinishing());
        } finally {
            server.stop();
        }
    }
}
