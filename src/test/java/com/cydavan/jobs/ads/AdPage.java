package com.cydavan.jobs.ads;

import android.app.Application;
import android.content.Intent;

import com.cydavan.host.AppHost;
import com.cydavan.host.RecordingWebViewShadow;
import com.cydavan.modules.ironsource.IronSourceActivity;
import com.cydavan.modules.ironsource.IronSourceAdService;
import com.cydavan.modules.mobileconfig.MobileConfig;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import gameserver.GameServerStandIn;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The page's side of ads, and Android's part for what the app starts: the app launched against a
 * config file, the page's messages, the one running IronSourceAdService that each startService
 * reaches, and the ad screen the service opens.
 */
final class AdPage {
    final GameServerStandIn server;
    final AppHost host;
    ServiceController<IronSourceAdService> service;
    private int startId;

    /** Launches the app with config file name of src/test/resources/ads/ (null: the stand-in's own). */
    AdPage(String config) throws Exception {
        server = new GameServerStandIn().start();
        server.setConfigFile(path(config));
        host = new AppHost(server);
        host.launch();
    }

    static Path path(String config) {
        return config == null ? Paths.get(GameServerStandIn.DEFAULT_CONFIG) : Paths.get("src/test/resources/ads", config);
    }

    /** Serves another config file and has the app fetch its config again. */
    void reloadConfig(String config) {
        server.setConfigFile(path(config));
        AtomicBoolean done = new AtomicBoolean();
        MobileConfig.MobileConfigHolder.instance.requestConfig(0, args -> done.set(true));
        assertTrue("config fetched", AppHost.pumpUntil(done::get, 20000));
    }

    void send(String action, String params) {
        host.alert("{\"command\":\"op\",\"action\":\"" + action + "\",\"params\":" + params + "}");
        AppHost.pump(300);
    }

    /** Hands every start of the ad service the app asked for to the running ad service, as Android does. */
    void runServices() {
        Application app = RuntimeEnvironment.getApplication();
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (!started.getComponent().getClassName().equals(IronSourceAdService.class.getName())) {
                continue;
            }
            if (service == null) {
                service = Robolectric.buildService(IronSourceAdService.class, started).create();
            }
            service.withIntent(started).startCommand(0, ++startId);
        }
        AppHost.pump(300);
    }

    /** Opens the ad screen the app started (resumed, as Android shows it), or returns null. */
    ActivityController<IronSourceActivity> runAdScreen() {
        Intent started;
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (IronSourceActivity.class.getName().equals(started.getComponent().getClassName())) {
                ActivityController<IronSourceActivity> screen = Robolectric.buildActivity(IronSourceActivity.class, started).setup();
                AppHost.pump(300);
                return screen;
            }
        }
        return null;
    }

    /** The data of every event of that name sent to the page so far. */
    static List<JsonObject> events(String name) {
        synchronized (RecordingWebViewShadow.scripts) {
            return RecordingWebViewShadow.scripts.stream().filter(s -> s.contains("(\"" + name + "\", "))
                    .map(s -> JsonParser.parseString(s.substring(s.indexOf('{'), s.lastIndexOf('}') + 1)).getAsJsonObject())
                    .collect(Collectors.toList());
        }
    }

    /** Waits for the n-th event of that name sent to the page, and returns its data. */
    static JsonObject event(String name, int n) {
        assertTrue(name + " #" + n, AppHost.pumpUntil(() -> events(name).size() >= n, 20000));
        return events(name).get(n - 1);
    }

    /** The event's value under key, as text. */
    static String get(JsonObject event, String key) {
        return event.get(key).getAsString();
    }
}
