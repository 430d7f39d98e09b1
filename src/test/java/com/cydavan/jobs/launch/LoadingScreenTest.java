package com.cydavan.jobs.launch;

import android.view.View;

import com.cydavan.host.AppHost;

import app.status.AppStatus;
import app.status.AppStatusManager;
import app.status.ConnectionFailView;
import app.status.LoadingView;
import app.status.MaintenanceView;
import app.status.ViewOverlay;

import gameserver.GameServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The loading screen over the page while the game loads, moved and hidden by the page. */
@RunWith(RobolectricTestRunner.class)
public class LoadingScreenTest {
    private static final AppStatusManager status = AppStatusManager.Holder.INSTANCE;

    private static boolean showing(Class<? extends ViewOverlay> type) {
        ViewOverlay v = status.view;
        return type.isInstance(v) && v.container != null && v.container.getParent() == v.activity.getWindow().getDecorView()
                && v.container.getVisibility() == View.VISIBLE;
    }

    @Test
    public void loadingScreenFollowsThePage() throws Exception {
        GameServerStandIn server = new GameServerStandIn().start();
        try {
            AppHost host = new AppHost(server);
            host.launch();
            assertTrue(showing(LoadingView.class));
            View first = status.view.container;

            host.alert(Launch.op("readyToShow", "{}"));
            assertTrue(AppHost.pumpUntil(() -> status.view == null && first.getParent() == null, 5000));

            host.alert(Launch.op("guestSignIn", "{}"));
            assertTrue(AppHost.pumpUntil(() -> showing(LoadingView.class) && status.view.isActive(), 20000));
            LoadingView loading = (LoadingView) status.view;
            host.alert(Launch.op("casinoIsReady", "{}"));
            assertEquals(AppStatus.Status.LOADING, status.getStatus());

            host.alert(Launch.op("updateProgressBar", "{\"progress\":\"40\"}"));
            assertTrue(AppHost.pumpUntil(() -> loading.progress >= 30, 20000));
            host.alert(Launch.op("showNativeProgressLoading", "{}"));
            assertTrue(loading.progress < 1);
            host.alert(Launch.op("updateProgressBar", "{\"progress\":\"100\"}"));
            host.alert(Launch.op("hideNativeLoading", "{}"));
            assertTrue(AppHost.pumpUntil(() -> loading.icon.getDrawable().getLevel() == 10000, 20000));
            assertTrue(AppHost.pumpUntil(() -> status.view == null && loading.container == null, 5000));

            // Maintenance, and a failed connection over it; both clear back to the page.
            status.flags.put("casinoUnavailable", "true");
            status.applyStatus();
            assertTrue(showing(MaintenanceView.class));
            status.flags.put("connectionFailed", "true");
            status.applyStatus();
            assertTrue(showing(ConnectionFailView.class));
            status.flags.put("connectionFailed", "false");
            status.flags.put("casinoUnavailable", "false");
            status.applyStatus();
            assertTrue(AppHost.pumpUntil(() -> status.view == null, 5000));
        } finally {
            server.stop();
        }
    }
}
