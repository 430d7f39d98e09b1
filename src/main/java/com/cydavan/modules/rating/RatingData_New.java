/*
 * Holds one rating-prompt record as typed fields and converts it to and from a JSON object. The
 * JSON constructor fills only the keys that are present and leaves the rest at their defaults.
 * toJson writes every field back but omits the version when it is null, so a round trip keeps a
 * null version null. The handler loads an instance, changes it through setters and saves its
 * toString output. Unlike the legacy class, it holds no prompt thresholds and no significant-event
 * count.
 */
package com.cydavan.modules.rating;

import com.cydavan.MainApplication;
import com.cydavan.modules.Platform;
import com.cydavan.modules.utils.PlatformHelper;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class RatingData_New
{
    public final String AMAZON_APP_STORE = "http://www.amazon.com/review/create-review?ie=UTF8&asin=B0081JPTXK&channel=reviews-product";
    public final String GOOGLE_APP_STORE = "https://play.google.com/store/apps/details?id=";
    public final String SAMSUNG_APP_STORE = "samsungapps://ProductDetail/";

    public static final String CURRENT_VERSION = "currentVersion";
    public static final String FIRST_USE_DATA = "firstUseDate";
    public static final String RATED_CURRENT_VERSION = "ratedCurrentVersion";
    public static final String DECLINED_TO_RATE = "declinedToRate";
    public static final String REMINDER_REQUEST_DATE = "reminderRequestDate";
    public static final String USE_COUNT = "useCount";

    /**
     * Null means no version is recorded yet; the handler then adopts the running version.
     */
    private String curVersion;
    private boolean declinedToRate = false;
    private boolean ratedCurrentVersion = false;
    /**
     * A value of 0 means unset for both dates; the handler stamps the first-use time only while it
     * is 0.
     */
    private long firstUseDate = 0;
    private int useCount = 0;
    private long reminderRequestDate = 0;

    public RatingData_New(){

        this.reset();
    }

    /**
     * A missing key keeps its initializer value. A key of the wrong JSON type makes its getAs call
     * throw, and a null json throws on the first get; both exceptions reach the caller.
     */
    public RatingData_New(JsonObject json) throws Exception
    {
        try {
            JsonElement jsEle;
            jsEle = json.get(CURRENT_VERSION);
            if (jsEle != null) {
                this.curVersion = jsEle.getAsString();
            }

            jsEle = json.get(DECLINED_TO_RATE);
            if (jsEle != null) {
                this.declinedToRate = jsEle.getAsBoolean();
            }

            jsEle = json.get(RATED_CURRENT_VERSION);
            if (jsEle != null) {
                this.ratedCurrentVersion = jsEle.getAsBoolean();
            }

            jsEle = json.get(FIRST_USE_DATA);
            if (jsEle != null) {
                this.firstUseDate = jsEle.getAsLong();
            }

            jsEle = json.get(USE_COUNT);
            if (jsEle != null) {
                this.useCount = jsEle.getAsInt();
            }

            jsEle = json.get(REMINDER_REQUEST_DATE);
            if (jsEle != null) {
                this.reminderRequestDate = jsEle.getAsLong();
            }

        } catch (Exception e) {
            throw e;
        }
    }


    public String getCurVersion(){

        return this.curVersion;
    }


    /**
     * Returns the stored value so a caller can assign it and use it in one expression.
     */
    public String setCurrentVersion(String currentVersion){
        this.curVersion = currentVersion;

        return this.curVersion;
    }


    public boolean getDeclinedTorate()
    {
        return this.declinedToRate;
    }


    public void setDeclinedToRate(boolean val)
    {
        this.declinedToRate = val;
    }



    public boolean getRatedCurrentVersion(){

        return this.ratedCurrentVersion;
    }


    public void setRatedCurrentVersion(boolean val){
        this.ratedCurrentVersion = val;
    }


    public long getFirstUseData(){

        return this.firstUseDate;
    }


    public void setFirstUseData(long val){
        this.firstUseDate = val;
    }


    public long getReminderRequestDate(){

        return this.reminderRequestDate;
    }


    public void setReminderRequestDate(long val){
        this.reminderRequestDate = val;
    }


    public int getUseCount(){

        return this.useCount;
    }


    public void setUseCount(int val){

        this.useCount = val;
    }


    public void incrementUseCount(){

        this.useCount++;
    }


    public String getUrl(){
        String url = "";
        String packageNname = MainApplication.getContext().getPackageName();
        Platform theStore = PlatformHelper.getPlatform();
        switch (theStore.toString()) {
        case "samsung":
            url = SAMSUNG_APP_STORE + packageNname;
            break;
        case "amazon":
            url = AMAZON_APP_STORE;
            break;
        default:
            url = GOOGLE_APP_STORE + packageNname;
            break;
        }

        return url;
    }


    /**
     * Restores the initializer values, including a null version, so a reset record matches a
     * never-used one.
     */
    public void reset() {

        this.curVersion = null;
        this.declinedToRate = false;
        this.ratedCurrentVersion = false;
        this.firstUseDate = 0;
        this.useCount = 0;
        this.reminderRequestDate = 0;
    }


    /**
     * Dates and counters are written even when they are zero.
     */
    public JsonObject toJson(){

        JsonObject jObj = new JsonObject();

        if (this.curVersion != null) {
            jObj.addProperty(CURRENT_VERSION, this.curVersion);
        }

        jObj.addProperty(DECLINED_TO_RATE, this.declinedToRate);
        jObj.addProperty(RATED_CURRENT_VERSION, this.ratedCurrentVersion);
        jObj.addProperty(FIRST_USE_DATA, this.firstUseDate);
        jObj.addProperty(USE_COUNT, this.useCount);
        jObj.addProperty(REMINDER_REQUEST_DATE, this.reminderRequestDate);

        return jObj;
    }

    /**
     * Compact JSON text of toJson; this is the form the handler saves.
     */
    @Override
    public String toString() {

        return this.toJson().toString();
    }

}
