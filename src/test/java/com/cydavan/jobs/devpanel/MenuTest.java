package com.cydavan.jobs.devpanel;

import android.content.Intent;
import android.view.View;

import com.cydavan.MainActivity;
import com.cydavan.R;
import com.cydavan.host.AppHost;

import gameserver.GameServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.cydavan.jobs.devpanel.DevPanel.click;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The menu: Simple test runs a native share; Close takes the menu away and tapping the label brings
 * it back with its buttons working again.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {
    @Test
    public void simpleTestSharesAndTheMenuClosesAndReopens() throws Exception {
        GameServerStandIn server = new GameServerStandIn().start();
        try {
            MainActivity app = new AppHost(server).launch();
            DevPanel panel = DevPanel.open(app);
            assertEquals("WebSocket is for Ejecta only", View.GONE, panel.host.findViewById(R.id.layout_websocket_menu).getVisibility());
            click(panel.show(R.id.btn_simple_test), R.id.btn_native_share_run);
            Intent chooser = shadowOf(app).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, share.getAction());
            assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("APP TEST https://play.google.com/store/apps/details?id="));

            click(panel.host, R.id.btn_back);
            AppHost.pump(100);
            assertNull(panel.host.findViewById(R.id.layout_content));
            assertEquals(1, panel.host.contentLayout.getChildCount());

            panel.label().performClick();
            AppHost.pump(100);
            click(panel.show(R.id.btn_simple_test), R.id.btn_native_share_run);
            assertEquals(Intent.ACTION_CHOOSER, shadowOf(app).getNextStartedActivity().getAction());
        } finally {
            server.stop();
        }
    }
}
