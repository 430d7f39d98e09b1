package com.cydavan.jobs.devpanel;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.devpanel.ResponsivePanelLayout;
import com.cydavan.MainActivity;
import com.cydavan.R;
import com.cydavan.host.AppHost;
import com.cydavan.host.RecordingWebViewShadow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The developer's side of the panel: the debug label laid over the game, its menu and panels. */
final class DevPanel {
    final ResponsivePanelLayout host;

    private DevPanel(ResponsivePanelLayout host) {
        this.host = host;
    }

    /** Finds the debug label the app laid over its window, taps it and returns the menu shown. */
    static DevPanel open(MainActivity app) {
        ViewGroup decor = (ViewGroup) app.getWindow().getDecorView();
        ResponsivePanelLayout found = null;
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof ResponsivePanelLayout) {
                found = (ResponsivePanelLayout) decor.getChildAt(i);
            }
        }
        assertNotNull("debug label", found);
        DevPanel panel = new DevPanel(found);
        panel.label().performClick();
        AppHost.pump(100);
        assertNotNull("menu", found.findViewById(R.id.layout_content));
        return panel;
    }

    TextView label() {
        return (TextView) host.contentLayout.getChildAt(0);
    }

    /** Presses a menu button and returns the panel it put in the content area, the only one there. */
    View show(int menuButton) {
        host.findViewById(menuButton).performClick();
        ViewGroup content = host.findViewById(R.id.layout_content);
        assertEquals(1, content.getChildCount());
        return content.getChildAt(0);
    }

    static void click(View panel, int id) {
        panel.findViewById(id).performClick();
    }

    static String text(View panel, int id) {
        return ((TextView) panel.findViewById(id)).getText().toString();
    }

    /** Waits for the app to evaluate this script in the page. */
    static void evaluated(String script) {
        assertTrue(script, AppHost.pumpUntil(() -> RecordingWebViewShadow.scripts.contains(script), 5000));
    }

    /** Waits for the first event of that name the app sends to the page and returns its script. */
    static String event(String name) {
        String prefix = "DD.Controller.sendEvent(\"" + name + "\", ";
        assertTrue(name, AppHost.pumpUntil(() -> first(prefix) != null, 10000));
        return first(prefix);
    }

    private static String first(String prefix) {
        synchronized (RecordingWebViewShadow.scripts) {
            return RecordingWebViewShadow.scripts.stream().filter(s -> s.startsWith(prefix)).findFirst().orElse(null);
        }
    }
}
