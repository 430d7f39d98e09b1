// Stand-in for AppsFlyer's deep link (com.appsflyer.deeplink.DeepLink): the link's values, written out
// as a JSON object by toString().
package com.appsflyer.deeplink;

import org.json.JSONObject;

public final class DeepLink {
    private final JSONObject values;

    public DeepLink(JSONObject values) {
        this.values = values;
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
