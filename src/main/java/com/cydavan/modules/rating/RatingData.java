/*
 * Holds the state behind the app-rating prompt: the app version it belongs to, whether the user
 * declined or already rated, first-use time, launch count and the time a reminder was requested.
 * An instance is built either empty or from a Gson JsonObject, changed through its setters, and
 * written back with toJson. toJson uses the same key constants the JSON constructor reads, so a
 * saved object reloads to the same values. getUrl picks the store link to open from the current
 * platform and the app package name.
 */
package com.cydavan.modules.rating;

import com.cydavan.MainApplication;
import com.cydavan.modules.utils.PlatformHelper;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class RatingData {
    // Data protocol
    public static final String CURRENT_VERSION = "currentVersion";
    public static final String DECLINED_TO_RATE = "declinedToRate";
    public static final String RATED_CURRENT_VERSION = "ratedCurrentVersion";
    public static final String FIRST_USE_DATA = "firstUseDate";
    public static final String USE_COUNT = "useCount";
    public static final String REMINDER_REQUEST_DATE = "reminderRequestDate";

    // App Store links
    public final String GOOGLE_APP_STORE = "https://play.google.com/store/apps/details?id=";      // android
    public final String AMAZON_APP_STORE = "http://www.amazon.com/review/create-review?ie=UTF8&asin=B0081JPTXK&channel=reviews-product";    // amazon
    public final String SAMSUNG_APP_STORE = "samsungapps://ProductDetail/";     // samsung

    // The data that will be tracked
    private String curVersion;  // The current version of the app

    private boolean declinedToRate = false; // Whether the user declined to rate
    private boolean ratedCurrentVersion = false;    // Whether the current version was rated
    /**
     * Epoch milliseconds; 0 means not yet recorded, which is what RatingManager checks before
     * stamping it.
     */
    private long firstUseDate = 0;          // The date the app was first used
    private int useCount = 0;               // The amount of times the app has been opened
    /**
     * 0 means no reminder was requested; postponing sets it to System.currentTimeMillis().
     */
    private long reminderRequestDate = 0;   // The date of Reminder in ms;

    public RatingData() {
        // Field defaults and reset() agree, so a new object is the same as a reset one.
        reset();
    }

    public RatingData(JsonObject data) throws Exception {
        // Every key is optional: a missing key leaves its field at the default, and curVersion
        // stays null. A value of the wrong kind makes the Gson getter throw, and the exception
        // goes to the caller rather than being handled here.
        JsonElement value;

        value = data.get(CURRENT_VERSION);
        if (value != null) {
            this.curVersion = value.getAsString();
        }

        value = data.get(DECLINED_TO_RATE);
        if (value != null) {
            this.declinedToRate = value.getAsBoolean();
        }

        value = data.get(RATED_CURRENT_VERSION);
        if (value != null) {
            this.ratedCurrentVersion = value.getAsBoolean();
        }

        value = data.get(FIRST_USE_DATA);
        if (value != null) {
            this.firstUseDate = value.getAsLong();
        }

        value = data.get(USE_COUNT);
        if (value != null) {
            this.useCount = value.getAsInt();
        }

        value = data.get(REMINDER_REQUEST_DATE);
        if (value != null) {
            this.reminderRequestDate = value.getAsLong();
        }
    }

    public String getCurVersion() {
        return curVersion;
    }

    public String setCurrentVersion(String curVersion) {
        this.curVersion = curVersion;
        // Returns the stored value so the caller can assign and read in one expression.
        return this.curVersion;
    }

    public boolean getDeclinedTorate() {
        return this.declinedToRate;
    }

    public void setDeclinedToRate(boolean declinedTorate) {
        this.declinedToRate = declinedTorate;
    }

    public boolean getRatedCurrentVersion() {
        return this.ratedCurrentVersion;
    }

    public void setRatedCurrentVersion(boolean ratedCurrentVersion) {
        this.ratedCurrentVersion = ratedCurrentVersion;
    }

    public long getFirstUseData() {
        return this.firstUseDate;
    }

    public void setFirstUseData(long firstUseDate) {
        this.firstUseDate = firstUseDate;
    }

    public long getReminderRequestDate() {
        return this.reminderRequestDate;
    }

    public void setReminderRequestDate(long reminderRequestDate) {
        this.reminderRequestDate = reminderRequestDate;
    }

    public int getUseCount() {
        return this.useCount;
    }

    public void setUseCount(int useCount) {
        this.useCount = useCount;
    }

    public void incrementUseCount() {
        this.useCount++;
    }

    public String getUrl() {
        String url;

        // Get platform
        String platformString = PlatformHelper.getPlatform().toString();

        // Create url
        String packageName = MainApplication.getContext().getPackageName();
        // The platform name is matched in lower case; any other value, including an unrecognised
        // platform, falls to the default link. Only the amazon case ignores the package name.
        switch (platformString) {
            case "amazon":
                url = AMAZON_APP_STORE;
                break;
            case "samsung":
                url = SAMSUNG_APP_STORE + packageName;
                break;
            default:
                url = GOOGLE_APP_STORE + packageName;
        }

        return url;
    }

    public void reset() {
        // curVersion is cleared too, so on the next launch RatingManager finds it blank and adopts
        // the running version.
        this.curVersion = null;
        this.declinedToRate = false;
        this.ratedCurrentVersion = false;
        this.firstUseDate = 0;
        this.useCount = 0;
        this.reminderRequestDate = 0;
    }

    public JsonObject toJson() {
        JsonObject json = new JsonObject();

        // curVersion is left out when null, so reloading this JSON keeps it null; every other
        // field is always written, zeros and false included.
        if (this.curVersion != null)json.addProperty(CURRENT_VERSION, this.curVersion);
        json.addProperty(DECLINED_TO_RATE, declinedToRate);
        json.addProperty(RATED_CURRENT_VERSION, ratedCurrentVersion);
        json.addProperty(FIRST_USE_DATA, firstUseDate);
        json.addProperty(USE_COUNT, useCount);
        json.addProperty(REMINDER_REQUEST_DATE, reminderRequestDate);

        return json;
    }

    @Override
    public String toString() {
        // RatingManager saves this string form.
        return this.toJson().toString();
    }
}
