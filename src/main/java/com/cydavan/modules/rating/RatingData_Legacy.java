/*
 * Stores rating-prompt state as one JSON object kept as a string in the casino data modules, and
 * supplies the thresholds and store link that the legacy handler uses. Reads parse the string from
 * the synced module and fall back to a default object. Writes serialize the whole object into the
 * asynced module. Every setter and incrementCount reloads, changes and rewrites the full object,
 * so no JSON state stays in the instance between calls.
 */
package com.cydavan.modules.rating;

import android.content.Context;

import com.cydavan.MainApplication;
import com.cydavan.modules.CasinoData;
import com.cydavan.modules.doubledownbridge.DoubledownBridge;
import com.cydavan.modules.utils.PlatformHelper;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class RatingData_Legacy
{
    public final String AMAZON_APP_STORE = "http://www.amazon.com/review/create-review?ie=UTF8&asin=B0081JPTXK&channel=reviews-product";
    public final String GOOGLE_APP_STORE = "https://play.google.com/store/apps/details?id=";
    public final String SAMSUNG_APP_STORE = "samsungapps://ProductDetail/";

    /**
     * Keys of the stored object; the handler skips a check whenever its key is absent.
     */
    public static final String CURRENT_VERSION = "currentVersion";
    public static final String FIRST_USE_DATA = "firstUseDate";
    public static final String RATED_CURRENT_VERSION = "ratedCurrentVersion";
    public static final String DECLINED_TO_RATE = "declinedToRate";
    public static final String REMINDER_REQUEST_DATE = "reminderRequestDate";
    public static final String USE_COUNT = "useCount";
    public static final String SIGNIFICANT_EVENT_COUNT = "significantEventCount";

    /**
     * At -1 the day and use checks always pass: counts of zero or more are never below -1, and -1
     * day becomes -86,400,000 ms.
     */
    private int daysUntilPrompt = -1;
    private int usesUntilPrompt = -1;
    /**
     * Days between a "later" answer and the next prompt; 3 days is 259,200,000 ms in the handler's
     * check.
     */
    private int timeBeforeReminding = 3;
    private boolean enabled = true;
    /**
     * At 0 the significant-event check passes for any stored count of zero or more.
     */
    private int significantEventCount = 0;

    /**
     * Replaces one key and leaves the other stored keys as they were.
     */
    public void setRatingData(String key, boolean value)
    {
        JsonObject objRating = getRatingData();
        objRating.addProperty(key, value);
        setCasinoData(objRating);
    }

    public void setRatingData(String key, String value)
    {
        JsonObject objRating = getRatingData();
        objRating.addProperty(key, value);
        setCasinoData(objRating);
    }

    public void setRatingData(String key, int value)
    {
        JsonObject objRating = getRatingData();
        objRating.addProperty(key, value);
        setCasinoData(objRating);
    }

    public void setRatingData(String key, long value)
    {
        JsonObject objRating = getRatingData();
        objRating.addProperty(key, value);
        setCasinoData(objRating);
    }


    /**
     * Returns defaults when CasinoData is null, the synced string is null, or the string parses to
     * JSON null; the defaults are not saved by this call.
     */
    public JsonObject getRatingData()
    {
        CasinoData objCasinoData = DoubledownBridge.getInstance().getCasinoData();

        if (objCasinoData != null) {
            JsonElement objAsyncData = null;
            String strAsyncData = objCasinoData.getSyncedModule().getRatingData();
            JsonParser parser = new JsonParser();

            if (strAsyncData != null) {
                objAsyncData = parser.parse(strAsyncData);
                if ((objAsyncData != null) && (objAsyncData.isJsonNull() == false)) {
                    return (JsonObject) objAsyncData;
                }
            }
        }

        return  getDefaultRatingData();
    }


    public int getDaysUntilPrompt()
    {
        return this.daysUntilPrompt;
    }


    public int getUsesUntilPrompt()
    {
        return this.usesUntilPrompt;
    }


    public int getTimeBeforeReminding()
    {
        return this.timeBeforeReminding;
    }


    public boolean getEnabled()
    {
        return this.enabled;
    }


    public int getSignificantEventCount()
    {
        return this.significantEventCount;
    }


    /**
     * The platform's toString is matched against two store names; any other value gets the default
     * store prefix plus this app's package name.
     */
    public String getUrl()
    {
        String url = "";
        String packageName = MainApplication.getContext().getPackageName();
        PlatformHelper.Platform theStore = PlatformHelper.getPlatform();
        switch (theStore.toString()) {
            case "samsung":
                url = SAMSUNG_APP_STORE + packageName;
                break;
            case "amazon":
                url = AMAZON_APP_STORE;
                break;
            default:
                url = GOOGLE_APP_STORE + packageName;
                break;
        }

        return url;
    }


    /**
     * Adds one to the named counter while the stored version matches the running one. Example: a
     * stored useCount of 4 is saved as 5. On a mismatch the whole object is replaced by defaults
     * and nothing is counted.
     */
    public void incrementCount(String name)
    {
        String currVersion = "";
        try {
            // If the version lookup throws, currVersion stays empty and the exception is dropped.
            Context context = MainApplication.getContext();
            currVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.toString();
        }
        JsonObject objRating = getRatingData();
        // With no stored version the running one is assumed, so the defaults, which lack this key,
        // always take the counting branch.
        String currVersion_stored = currVersion;

        if (objRating.get(CURRENT_VERSION) != null) {
            currVersion_stored = objRating.get(CURRENT_VERSION).getAsString();
        }

        if (currVersion_stored.equals(currVersion)) {
            // The first-use time is stamped only once and is never moved later.
            if (objRating.get(FIRST_USE_DATA) == null) {
                objRating.addProperty(FIRST_USE_DATA, System.currentTimeMillis());
            }

            int count = objRating.get(name).getAsInt();
            objRating.addProperty(name, ++count);
        } else {
            objRating = getDefaultRatingData();
        }

        setCasinoData(objRating);
    }


    public void resetRatingData()
    {
        JsonObject objRatingDefault = getDefaultRatingData();
        setCasinoData(objRatingDefault);
    }


    /**
     * Both counters start at 0 and both flags at false; there are no version, first-use or
     * reminder keys.
     */
    private JsonObject getDefaultRatingData()
    {
        JsonObject jsnRatingData = new JsonObject();
        jsnRatingData.addProperty(USE_COUNT, 0);
        jsnRatingData.addProperty(SIGNIFICANT_EVENT_COUNT, 0);
        jsnRatingData.addProperty(RATED_CURRENT_VERSION, false);
        jsnRatingData.addProperty(DECLINED_TO_RATE, false);

        return jsnRatingData;
    }


    /**
     * Destination for every write, while reads come from the synced module.
     */
    private void setCasinoData(JsonObject jsnRatingData)
    {
        DoubledownBridge.getInstance().getCasinoData().getAsyncedModule().setRatingData(jsnRatingData.toString());
    }

};
