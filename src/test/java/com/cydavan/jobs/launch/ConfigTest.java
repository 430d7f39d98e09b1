package com.cydavan.jobs.launch;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cydavan.MainActivity;
import com.cydavan.R;
import com.cydavan.host.AppHost;
import com.cydavan.host.RecordingWebViewShadow;

import gameserver.GameServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The config's version rules hold the game behind the update prompt; its dialog holds it until closed. */
@RunWith(RobolectricTestRunner.class)
public class ConfigTest {
    private static int updatePrompts() {
        int n = 0;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && "New version available".equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void versionRulesAndConfigDialogs() throws Exception {
        GameServerStandIn server = new GameServerStandIn().start();
        try {
            server.setConfigFile(Launch.config("min-version.json"));
            MainActivity app = new AppHost(server).start(new Intent(Intent.ACTION_MAIN));
            assertTrue(AppHost.pumpUntil(() -> updatePrompts() == 1, 20000));
            assertEquals(1, Launch.requests(server, "/mobile/config"));
            // The app's own version listed in forceUpdateVersion (minVersion met).
            server.setConfigFile(Launch.config("force-update.json"));
            app.launch();
            assertTrue(AppHost.pumpUntil(() -> updatePrompts() == 2, 20000));

            server.setConfigFile(Launch.config("dialog-alert.json"));
            app.launch();
            assertTrue(AppHost.pumpUntil(() -> ShadowDialog.getShownDialogs().size() == 3, 20000));
            AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("Notice", String.valueOf(shadowOf(alert).getTitle()));
            assertEquals("Tonight's event starts at 8", String.valueOf(shadowOf(alert).getMessage()));
            assertEquals(0, Launch.requests(server, "/applaunching"));
            assertTrue(RecordingWebViewShadow.urls.isEmpty());
            alert.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
            assertFalse(alert.isShowing());
            assertTrue(AppHost.pumpUntil(() -> RecordingWebViewShadow.urls.size() == 1, 20000));
            assertEquals(1, Launch.requests(server, "/applaunching"));

            // A custom dialog: the app's own panel laid over the window.
            server.setConfigFile(Launch.config("dialog-custom.json"));
            app.launch();
            ViewGroup decor = (ViewGroup) app.getWindow().getDecorView();
            assertTrue(AppHost.pumpUntil(() -> decor.findViewById(R.id.custom_dialog_title) != null, 20000));
            assertEquals("Bonus week", ((TextView) decor.findViewById(R.id.custom_dialog_title)).getText().toString());
            assertEquals(1, Launch.requests(server, "/applaunching"));
            ViewGroup buttons = decor.findViewById(R.id.custom_dialog_layout_of_button);
            buttons.getChildAt(0).performClick();
            assertTrue(AppHost.pumpUntil(() -> RecordingWebViewShadow.urls.size() == 2, 20000));
            assertEquals(2, Launch.requests(server, "/applaunching"));
        } finally {
            server.stop();
        }
    }
}
