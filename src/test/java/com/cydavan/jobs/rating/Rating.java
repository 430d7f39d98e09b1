package com.cydavan.jobs.rating;

import android.content.Context;
import android.content.SharedPreferences;

import com.cydavan.host.AppHost;
import com.cydavan.host.RecordingWebViewShadow;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertNotNull;

/** Helpers shared by the rating tests: the stored rating data, page messages and page events. */
final class Rating {
    static final String KEY = "@ddc-mobile:ratings-v2";

    private Rating() {}

    /** The app's "RKStorage" database, where the rating data is kept between launches. */
    static SharedPreferences storage() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("RKStorage", Context.MODE_PRIVATE);
    }

    /** The version the app runs as (its package's versionName). */
    static String version() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        return app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
    }

    static void store(String json) {
        storage().edit().putString(KEY, json).commit();
    }

    static JsonObject stored() {
        return JsonParser.parseString(storage().getString(KEY, null)).getAsJsonObject();
    }

    static void send(AppHost host, String action, String params) {
        host.alert("{\"command\":\"op\",\"action\":\"" + action + "\",\"params\":" + params + "}");
    }

    /** The data of the next event of this name the app sends after the first skip scripts. */
    static JsonObject event(String name, int skip) {
        String prefix = "DD.Controller.sendEvent(\"" + name + "\", ";
        AppHost.pumpUntil(() -> find(prefix, skip) != null, 10000);
        String script = find(prefix, skip);
        assertNotNull("no " + name + " event", script);
        return JsonParser.parseString(script.substring(prefix.length(), script.length() - 1)).getAsJsonObject();
    }

    private static String find(String prefix, int skip) {
        List<String> scripts = new ArrayList<>(RecordingWebViewShadow.scripts);
        for (int i = skip; i < scripts.size(); i++) {
            if (scripts.get(i).startsWith(prefix)) {
                return scripts.get(i);
            }
        }
        return null;
    }
}
