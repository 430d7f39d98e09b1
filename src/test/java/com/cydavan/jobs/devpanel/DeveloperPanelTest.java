package com.cydavan.jobs.devpanel;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.cydavan.R;
import com.cydavan.host.AppHost;
import com.cydavan.host.RecordingWebViewShadow;

import gameserver.GameServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.cydavan.jobs.devpanel.DevPanel.click;
import static com.cydavan.jobs.devpanel.DevPanel.evaluated;
import static org.junit.Assert.*;

/**
 * Developer: "Show all logs" lists the page's console lines, "Cheating" runs the typed script in the
 * page, and the FPS switch (WEBVIEW renderer) turns the page's FPS display on and off and is shown
 * as left when the panel is built again.
 */
@RunWith(RobolectricTestRunner.class)
public class DeveloperPanelTest {
    private static final String FPS = "casino.Slots.environment.getPubsub().publish('setShowFps',";

    @Test
    public void logsCheatScriptAndFpsSwitchReachThePage() throws Exception {
        GameServerStandIn server = new GameServerStandIn().start();
        try {
            AppHost host = new AppHost(server);
            DevPanel panel = DevPanel.open(host.launch());
            for (String line : new String[] {"first line", "second line"}) {
                host.alert("{\"command\":\"op\",\"action\":\"globalHandler\",\"params\":{\"msg\":\"" + line + "\"}}");
            }

            View developer = panel.show(R.id.btn_developer);
            click(developer, R.id.btn_show_all_logs);
            assertEquals(View.GONE, developer.findViewById(R.id.scroll_main).getVisibility());
            ViewGroup logs = (ViewGroup) ((ViewGroup) developer.findViewById(R.id.layout_sub_container)).getChildAt(0);
            assertEquals("first line\nsecond line\n", ((TextView) logs.getChildAt(logs.getChildCount() - 1)).getText().toString());

            developer = panel.show(R.id.btn_developer);
            click(developer, R.id.btn_cheating);
            View cheat = developer.findViewById(R.id.layout_sub_container);
            EditText script = find(cheat, EditText.class);
            script.setText("DD.cheat('chips', 1000)");
            find(cheat, Button.class).performClick();
            evaluated("DD.cheat('chips', 1000)");

            developer = panel.show(R.id.btn_developer);
            Switch fps = developer.findViewById(R.id.switch_show_fps);
            assertTrue(fps.isShown() && !fps.isChecked());
            fps.setChecked(true);
            evaluated(FPS + "true);");
            evaluated("var a = dd.FrameRateController.getInstance();a._fpsElement.style.left=\"50px\";"
                    + "a._fpsElement.style.fontSize=\"60px\";a._appRunTimeElement.style.top = \"80px\";");
            fps = panel.show(R.id.btn_developer).findViewById(R.id.switch_show_fps);
            assertTrue(fps.isChecked());
            fps.setChecked(false);
            evaluated(FPS + "false);");
        } finally {
            server.stop();
        }
    }

    /** The first view of that type in the open sub-panel (depth first). */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
