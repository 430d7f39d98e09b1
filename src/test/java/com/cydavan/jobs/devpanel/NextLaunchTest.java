package com.cydavan.jobs.devpanel;

import com.cydavan.MainActivity;
import com.cydavan.host.AppHost;
import com.cydavan.host.RecordingWebViewShadow;
import com.cydavan.modules.utils.SharedPreferenceUtils;

import gameserver.GameServerStandIn;
import gameserver.ReceivedRequest;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

/** What Info's Save stored is used on the next launch: the run environment's servers and beta. */
@RunWith(RobolectricTestRunner.class)
public class NextLaunchTest {
    @Test
    public void savedRunEnvironmentAndBetaAreUsedOnTheNextLaunch() throws Exception {
        SharedPreferenceUtils saved = SharedPreferenceUtils.getInstance();
        saved.setLocalStorageItem("TestView_runEnv", "qa");
        saved.mLocalStorage.edit().putBoolean("TestView_beta", true).commit();
        GameServerStandIn server = new GameServerStandIn().start();
        try {
            AppHost host = new AppHost(server);
            MainActivity app = host.launch();
            List<ReceivedRequest> requests = server.requests();
            assertNotEquals("lct.gameapp.example", requests.get(0).host);
            assertTrue(requests.get(0).host, requests.get(0).path.equals("/mobile/config") && requests.get(0).host.contains("qa"));
            assertTrue(requests.stream().anyMatch(r -> r.path.equals("/applaunching") && r.host.equals("lct.qa.playhub.example")));
            assertTrue(RecordingWebViewShadow.urls.get(0).startsWith("https://lct.qa.playhub.example/mlogin?"));
            assertEquals("prod-qa", DevPanel.open(app).label().getText().toString());

            host.alert("{\"command\":\"op\",\"action\":\"guestSignIn\",\"params\":{}}");
            assertTrue(AppHost.pumpUntil(() -> RecordingWebViewShadow.urls.size() > 1, 30000));
            String landing = RecordingWebViewShadow.urls.get(1);
            assertTrue(landing, landing.startsWith("https://landing.qa.playhub.example/m/?") && landing.contains("&beta=true"));
        } finally {
            server.stop();
        }
    }
}
