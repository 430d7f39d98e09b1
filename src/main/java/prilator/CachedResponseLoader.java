package prilator;

import bridge.AppBridge;

import com.cydavan.modules.prilator.model.AmazonPrilaTorResponse;
import com.cydavan.modules.AppLogger;
import com.google.gson.i_2;

public final class CachedResponseLoader {

    /**
     * Returns null when nothing is stored under the key, or, after logging, when reading or
     * parsing throws.
     */
    public static AmazonPrilaTorResponse getCachedResponse() {
        try {
            String json = AppBridge.getInstance().bridgeComponents.casinoData.getString("amazonPrilaTorResponse");
            i_2 gson = new i_2();
            if (json != null) {
                return (AmazonPrilaTorResponse) gson.d(AmazonPrilaTorResponse.class, json);
            }
        } catch (Exception e) {
            AppLogger.getInstance().logException(e, "AmazonPrilaTor.getResponseFromCasinoData");
        }
        return null;
    }
}
