/*
 * Loads the stored Amazon age-signals response by reading its JSON from the bridge storage and
 * parsing it with Gson. A missing entry gives null, and so does any read or parse exception, which
 * is also logged.
 */
package agesignals;

import app.bridge.DoubledownBridge;

import com.cydavan.modules.agesignals.model.AmazonAgeSignalsResponse;
import com.cydavan.modules.AppLogger;
import com.google.gson.Gson;

public final class CachedResponseLoader {

    public static AmazonAgeSignalsResponse getCachedResponse() {
        try {
            String json = DoubledownBridge.getInstance().storage.reader.readString("amazonPrilaTorResponse");
            Gson gson = new Gson();
            if (json != null) {
                return gson.fromJson(json, AmazonAgeSignalsResponse.class);
            }
        } catch (Exception e) {
            AppLogger.getInstance().logException(e, "AmazonPrilaTor.getResponseFromCasinoData");
        }
        return null;
    }
}
