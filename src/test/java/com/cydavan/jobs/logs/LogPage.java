package com.cydavan.jobs.logs;

import com.cydavan.host.AppHost;
import com.cydavan.host.RecordingWebViewShadow;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import gameserver.GameServerStandIn;
import gameserver.ReceivedRequest;

import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertTrue;

/** The page's side of logging: the app launched against the stand-in, page messages, and what reached the log gateway. */
final class LogPage {
    final AppHost host;

    LogPage(GameServerStandIn server) {
        host = new AppHost(server);
        host.launch();
    }

    void send(String action, String params) {
        host.alert("{\"command\":\"op\",\"action\":\"" + action + "\",\"params\":" + params + "}");
    }

    /** The log posts the gateway got whose line's msg starts with msg. */
    List<ReceivedRequest> posts(String msg) {
        return host.server.requests().stream()
                .filter(r -> r.path.startsWith("/client-log/") && line(r).get("msg").getAsString().startsWith(msg))
                .collect(Collectors.toList());
    }

    /** Waits for the log line whose msg starts with msg and returns it. */
    JsonObject line(String msg) {
        assertTrue("log line " + msg, AppHost.pumpUntil(() -> !posts(msg).isEmpty(), 20000));
        return line(posts(msg).get(0));
    }

    static JsonObject line(ReceivedRequest post) {
        return JsonParser.parseString(post.body.trim()).getAsJsonObject();
    }

    /** Waits for the n-th event evt sent to the page and returns its data. */
    static JsonObject event(String evt, int n) {
        String prefix = "(\"" + evt + "\", ";
        assertTrue(evt + " #" + n, AppHost.pumpUntil(() -> events(prefix).size() >= n, 20000));
        String script = events(prefix).get(n - 1);
        return JsonParser.parseString(script.substring(script.indexOf(prefix) + prefix.length(), script.lastIndexOf(')')))
                .getAsJsonObject();
    }

    private static List<String> events(String prefix) {
        synchronized (RecordingWebViewShadow.scripts) {
            return RecordingWebViewShadow.scripts.stream().filter(s -> s.contains(prefix)).collect(Collectors.toList());
        }
    }
}
