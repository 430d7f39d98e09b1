package com.cydavan.jobs.launch;

import com.cydavan.host.RecordingWebViewShadow;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import gameserver.GameServerStandIn;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/** Small helpers shared by the launch tests: config files, page messages, what the app did. */
final class Launch {
    private Launch() {}

    static Path config(String name) {
        return Paths.get("src/test/resources/launch", name);
    }

    /** A page message as the page passes it to alert(). */
    static String op(String action, String params) {
        return "{\"command\":\"op\",\"action\":\"" + action + "\",\"params\":" + params + "}";
    }

    /** How many requests for the path the server stand-in has received. */
    static long requests(GameServerStandIn server, String path) {
        return server.requests().stream().filter(r -> r.path.equals(path)).count();
    }

    /** The data of the n-th event of this name the app sent to the page. */
    static JsonObject event(String name, int n) {
        return JsonParser.parseString(events(name).get(n)).getAsJsonObject();
    }

    /** The data of every event of this name the app sent to the page, in order. */
    static List<String> events(String name) {
        String prefix = "DD.Controller.sendEvent(\"" + name + "\", ";
        List<String> found = new ArrayList<>();
        synchronized (RecordingWebViewShadow.scripts) {
            for (String s : RecordingWebViewShadow.scripts) {
                if (s.startsWith(prefix)) {
                    found.add(s.substring(prefix.length(), s.length() - 1));
                }
            }
        }
        return found;
    }
}
