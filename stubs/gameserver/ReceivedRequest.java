// Part of the stand-in for the game's servers (see GameServerStandIn): one request as the stand-in
// received it, kept so a test or the start can read and print what the app sent.
package gameserver;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ReceivedRequest {
    public final String method;
    /** The Host header the app's client sent: the game's host name, not the loopback address. */
    public final String host;
    public final String path;
    /** The raw query, or null. */
    public final String query;
    public final Map<String, List<String>> headers;
    public final String body;

    ReceivedRequest(String method, String host, String path, String query,
                    Map<String, List<String>> headers, String body) {
        this.method = method;
        this.host = host;
        this.path = path;
        this.query = query;
        this.headers = Collections.unmodifiableMap(headers);
        this.body = body;
    }

    /** The first value of a header (names as the JDK server gives them, e.g. "Authorization"), or null. */
    public String header(String name) {
        for (Map.Entry<String, List<String>> e : headers.entrySet()) {
            if (e.getKey().equalsIgnoreCase(name) && !e.getValue().isEmpty()) {
                return e.getValue().get(0);
            }
        }
        return null;
    }

    /** The body read as a form (name=value&…), decoded once. */
    public Map<String, String> form() {
        return parseForm(body);
    }

    static Map<String, String> parseForm(String text) {
        Map<String, String> map = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) {
            return map;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }

    @Override
    public String toString() {
        return method + " " + host + path + (query == null ? "" : "?" + query)
                + (body == null || body.isEmpty() ? "" : "  body: " + body.trim());
    }
}
