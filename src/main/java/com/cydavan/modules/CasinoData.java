/*
 * Keeps the app's string settings under fixed keys in a key-value store reached through
 * AsyncStorageUtils, which uses two named databases. CasinoData creates one SyncedModule and one
 * AsyncedModule, and both use the same storage helper and key constants. SyncedModule wraps each
 * storage call in a CountDownLatch and blocks the caller for up to two seconds. AsyncedModule
 * passes the caller's callback straight through for reads, and fires and forgets for writes and
 * removes. JSON helpers build on the plain string accessors with Gson and Jackson, and the webview
 * reference counter combines a synchronous read with an asynchronous write.
 */
package com.cydavan.modules;

import android.util.Log;

import com.cydavan.MainApplication;
import com.cydavan.modules.datamodules.Arguments;
import com.cydavan.modules.datamodules.Callback;
import com.cydavan.modules.datamodules.ReadableArray;
import com.cydavan.modules.datamodules.WritableArray;
import com.cydavan.modules.purchase.ConsumptionFailureDetail;
import com.cydavan.modules.utils.PlatformHelper;
import netutil.CommonUtils;
import com.cydavan.modules.utils.asyncstorageutils.AsyncStorageUtils;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class CasinoData {
    private final String TAG = "CasinoData";

    /**
     * Every accessor that takes no database name uses this one; the cache database is used only
     * for cached resource data.
     */
    public final String DEFAULT_DATABASE_NAME = "RKStorage";
    public final String CACHE_DATABASE_NAME = "CRStorage";
    /**
     * Each constant is a storage key whose value is kept as one string; several keys are reachable
     * from both modules.
     */
    private final String CASINO_KEY = "@ddc-mobile:casino";
    private final String RATING_KEY = "@ddc-mobile:ratings-v2";
    private final String AUDIO_KEY = "@DDIAudioStore:downloaded";
    private final String CACHED_RESOURCE_KEY = "@DDICachedResources:cachedResourceData";
    private final String PUSH_URL_KEY = "@DDIPushStore:pushUrl-v2";
    private final String PUSH_NOTI_ACK_URL_KEY = "@DDIPushStore:ackUrl";
    private final String IS_SHOW_PUSH_REQ_PERM = "@ddc-mobile:isShowPushReqPerm";
    /**
     * Holds a decimal integer as text, which getWebviewRefCount parses back.
     */
    private final String WEBVIEW_REF_COUNT = "webviewRefCnt";
    private final String FIRST_RUN_METRICS_KEY = "@ddc-mobile:metrics:is-first-run";
    private final String LOCAL_PUSH_NOTI_DATA_KEY = "@DDIPushStore:localPushNoti";
    private final String WEB_VERSION_KEY = "@ddc-mobile:web-version";
    private final String ONELINK_DATA_KEY = "oneLinkData";
    private final String AMAZON_AGE_SIGNAL_RESPONSE_KEY = "amazonPrilaTorResponse";
    private final String GOOGLE_AGE_SIGNAL_RESPONSE_KEY = "googlePrilaTorResponse";
    private final String SAMSUNG_AGE_SIGNAL_RESPONSE_KEY = "samsungPrilaTorResponse";
    private final String CONSUMPTION_FAILURE_DETAILS = "ConsumptionFailureDetails";


    /**
     * Both are inner classes, so they read the outer key constants and mAsyncStorage directly.
     */
    private CasinoData.SyncedModule mSyncedModule;
    private CasinoData.AsyncedModule mAsyncedModule;
    AsyncStorageUtils mAsyncStorage;

    public CasinoData() {
        mSyncedModule = new SyncedModule();
        mAsyncedModule = new AsyncedModule();
        // The modules are created before this line, which works because they only touch
        // mAsyncStorage when one of their methods runs.
        mAsyncStorage = new AsyncStorageUtils(MainApplication.getContext());
    }


    public SyncedModule getSyncedModule(){
        return mSyncedModule;
    }

    public AsyncedModule getAsyncedModule(){
        return mAsyncedModule;
    }




    /**
     * Reads the count synchronously, adds one and writes it back without waiting; a stored "3"
     * becomes "4", and a missing or unparseable value counts as 0 and becomes "1".
     */
    public void increaseWebviewRefCount(){
        try {
            int refCnt = getWebviewRefCount();
            refCnt++;

            String value = Integer.toString(refCnt);
            this.getAsyncedModule().setWebviewRefCount(value);
        } catch (Exception e) {
            Log.d(TAG, "Exception ::: " + e.toString());
        }
    }


    /**
     * A stored "7" gives 7; an empty value skips parsing and "abc" throws NumberFormatException,
     * which is logged, so both give 0.
     */
    public int getWebviewRefCount(){
        String refCntValue = this.getSyncedModule().getWebviewRefCount();
        int value = 0;
        try {
            if(!CommonUtils.isNullOrEmpty(refCntValue)){
                value = Integer.parseInt(refCntValue);
            }
        } catch (Exception e) {
            Log.d(TAG, "Exception ::: " + e.toString());
        }

        return value;
    }

    /**
     * The reset goes through the asynchronous module, so this returns before the "0" is stored.
     */
    public void clearWebviewRefCount(){
        String value = "0";
        this.getAsyncedModule().setWebviewRefCount(value);
    }




    /**
     * Every read, write and remove here waits until the storage callback fires or two seconds
     * pass, whichever comes first.
     */
    public class SyncedModule{

        public String getCasinoData(){
            return this.getString(CASINO_KEY);
        }
        public String getRatingData(){
            return this.getString(RATING_KEY);
        }
        public String getAudioData(){
            return this.getString(AUDIO_KEY);
        }
        public String getCachedResourceData(){
            return this.getString(CACHED_RESOURCE_KEY, CACHE_DATABASE_NAME);
        }
        public String getPushUrl(){
            return this.getString(PUSH_URL_KEY);
        }
        public String getPushNotiAckUrl(){
            return this.getString(PUSH_NOTI_ACK_URL_KEY);
        }
        public String getIsShowPushReqPerm(){
            return this.getString(IS_SHOW_PUSH_REQ_PERM);
        }

        public String getWebviewRefCount(){
            return this.getString(WEBVIEW_REF_COUNT);
        }
        public String getFirstRunMetricsData(){
            return this.getString(FIRST_RUN_METRICS_KEY);
        }
        public String getWebViewType() {
            return this.getString(WEB_VERSION_KEY, DEFAULT_DATABASE_NAME);
        }


        public String getString(String key){
            return this.getString(key, DEFAULT_DATABASE_NAME);
        }

        /**
         * The one-element array lets the lambda hand its result back to this thread. The
         * callback's values are expected to hold entries shaped [[key, value]]. Index (0,1) picks
         * the value, and a later non-null entry overwrites an earlier one. Any exception while
         * unpacking is logged and leaves "". The latch is counted down on every path, so the wait
         * below ends as soon as the callback runs.
         */
        public String getString(String key, String dbName){
            final String[] resultString = {""};

            String[] keys = new String[1];
            keys[0] = key;

            final CountDownLatch latch = new CountDownLatch(1);

            mAsyncStorage.multiGet(keys, dbName, values -> {
                if(values != null){
                    try {
                        for(Object obj : values){
                            if(obj != null){
                                ReadableArray result = (ReadableArray)obj;
                                resultString[0] = result.getArray(0).getString(1);
                            }
                        }
                    } catch (Exception e) {
                        Log.d(TAG, "Exception ::: " + e.toString());
                    }
                }

                latch.countDown();
            });

            try {
                // The timeout's boolean result is ignored; if no callback arrives within two
                // seconds, the method goes on with whatever resultString holds, normally "".
                latch.await(2, TimeUnit.SECONDS);
            } catch (Exception e) {
                Log.d(TAG, "Exception ::: " + e.toString());
            }

            // Anything isBlank rejects is turned into "", so callers test for the empty string.
            if(!CommonUtils.isBlank(resultString[0])){

                return resultString[0];
            }else{
                return "";
            }
        }

        public void setCasinoData(String value){
            this.setString(CASINO_KEY, value);
        }

        public void setRatingData(String value){
            this.setString(RATING_KEY, value);
        }

        public void setAudioData(String value){
            this.setString(AUDIO_KEY, value);
        }

        public void setCachedResourceData(String value){
            this.setString(CACHED_RESOURCE_KEY, value, CACHE_DATABASE_NAME);
        }
        public void setPushUrl(String value){
            this.setString(PUSH_URL_KEY, value);
        }

        public void setWebviewRefCount(String value){
            this.setString(WEBVIEW_REF_COUNT, value);
        }

        public void setFirstRunMetricsData(String value){
            this.setString(FIRST_RUN_METRICS_KEY, value);
        }
        /**
         * Jackson serialises the whole list to a JSON array string and stores it synchronously; if
         * serialisation throws, the error is logged and nothing is written.
         */
        public void setConsumptionFailureDetails(List<ConsumptionFailureDetail> dataList){
            try {
                ObjectMapper objectMapper = new ObjectMapper();
                String dataByString = objectMapper.writeValueAsString(dataList);
                setString(CONSUMPTION_FAILURE_DETAILS, dataByString);
            } catch (Exception e) {
                Log.d(TAG, "Exception ::: " + e.toString());
            }
        }
        /**
         * multiSet takes a batch of [key, value] pairs, so a single pair is wrapped in an outer
         * array. The completion callback's argument is not examined, and the method returns once
         * it fires or after two seconds.
         */
        public void setString(String key, String value, String dbName){
            WritableArray values = Arguments.createArray();
            WritableArray keyValue = Arguments.createArray();
            keyValue.pushString(key);
            keyValue.pushString(value);

            values.pushArray(keyValue);

            final CountDownLatch latch = new CountDownLatch(1);
            mAsyncStorage.multiSet(values, dbName, v -> latch.countDown());
            try {
                latch.await(2, TimeUnit.SECONDS);
            } catch (Exception e) {
                Log.d(TAG, "Exception ::: " + e.toString());
            }
        }

        public void setString(String key, String value){
            this.setString(key, value, DEFAULT_DATABASE_NAME);
        }

        public void setLocalPushNotiData(String value){
            this.setString(LOCAL_PUSH_NOTI_DATA_KEY, value);
        }

        /**
         * Read, modify, write: loads the array under key (empty if blank), parses dataStr as one
         * object, appends it and stores the whole array. For example, [{"a":1}] plus {"b":2}
         * stores [{"a":1},{"b":2}]. Malformed dataStr makes Gson throw before anything is written.
         */
        public void setJsonArray(String key, String dataStr){

            JsonArray array = this.getJsonArray(key);

            JsonObject data = new Gson().fromJson(dataStr, JsonObject.class);
            array.add(data);

            this.setString(key, array.toString());
        }
        public JsonObject getJsonCasinoData() {
            return this.getJsonObject(CASINO_KEY);
        }
        public JsonObject getJsonRatingData() {
            return this.getJsonObject(RATING_KEY);
        }

        public JsonObject getJsonAudioData() {
            return this.getJsonObject(AUDIO_KEY);
        }

        /**
         * A blank value yields a new empty object, while a stored value that is not a JSON object
         * makes getAsJsonObject throw to the caller.
         */
        public JsonObject getJsonObject(String key){
            String str = this.getString(key);

            if(CommonUtils.isBlank(str)){
                return new JsonObject();
            }else{
                return new JsonParser().parse(str).getAsJsonObject();
            }
        }

        public JsonArray getLocalPushNotiData(){
            return this.getJsonArray(LOCAL_PUSH_NOTI_DATA_KEY);
        }
        /**
         * A missing key gives "", which Jackson cannot map and throws on; that case and any
         * malformed JSON both come back as an empty mutable list.
         */
        public List<ConsumptionFailureDetail> getConsumptionFailureDetails(){
            String dataStr = getString(CONSUMPTION_FAILURE_DETAILS);
            try{
                ObjectMapper objectMapper = new ObjectMapper();
                return objectMapper.readValue(dataStr, objectMapper.getTypeFactory().constructCollectionType(List.class, ConsumptionFailureDetail.class));
            }catch (Exception e){
                return new ArrayList<>();
            }
        }

        /**
         * A blank value yields a new empty array, so setJsonArray can always append to the result.
         */
        public JsonArray getJsonArray(String key){
            String str = this.getString(key);

            if(CommonUtils.isBlank(str)){
                return new JsonArray();
            }else{
                return new Gson().fromJson(str, JsonArray.class);
            }
        }

        public void removePushUrl(){
            this.remove(PUSH_URL_KEY);
        }

        public void removePushNotiAckUrl(){
            this.remove(PUSH_NOTI_ACK_URL_KEY);
        }

        /**
         * Waits for the removal callback up to two seconds, like the reads and writes above.
         */
        public void remove(String key, String dbName){
            String[] keys = new String[1];
            keys[0] = key;

            final CountDownLatch latch = new CountDownLatch(1);

            mAsyncStorage.multiRemove(keys, dbName, values -> latch.countDown());

            try {
                latch.await(2, TimeUnit.SECONDS);
            } catch (Exception e) {
                Log.d(TAG, "Exception ::: " + e.toString());
            }
        }

        public void remove(String key){
            this.remove(key, DEFAULT_DATABASE_NAME);
        }

        public String getOneLinkData(){
            return this.getString(ONELINK_DATA_KEY);
        }

        public String getAmazonAgeSignalsResponse(){
            return this.getString(AMAZON_AGE_SIGNAL_RESPONSE_KEY);
        }

        public String getGoogleAgeSignalsResponse(){
            return this.getString(GOOGLE_AGE_SIGNAL_RESPONSE_KEY);
        }

        public String getSamsungAgeSignalsResponse(){
            return this.getString(SAMSUNG_AGE_SIGNAL_RESPONSE_KEY);
        }
    }

    /**
     * Methods return at once. Reads hand the caller's callback to multiGet unchanged, so the
     * caller unpacks the raw [[key, value]] entries itself. Writes and removes pass empty
     * callbacks, so the caller cannot tell when the storage has finished.
     */
    public class AsyncedModule{

        public void getCasinoData(Callback callback){
            this.getString(CASINO_KEY, callback);
        }
        public void getRatingData(Callback callback){
            this.getString(RATING_KEY, callback);
        }
        public void getAudioData(Callback callback){
            this.getString(AUDIO_KEY, callback);
        }
        public void getPushUrl(Callback callback){
            this.getString(PUSH_URL_KEY, callback);
        }
        public void getPushNotiAckUrl(Callback callback){
            this.getString(PUSH_NOTI_ACK_URL_KEY, callback);
        }
        public void getIsShowPushReqPerm(Callback callback){
            this.getString(IS_SHOW_PUSH_REQ_PERM, callback);
        }

        public void getWebviewRefCount(Callback callback){
            this.getString(WEBVIEW_REF_COUNT, callback);
        }

        /**
         * The callback receives the same values list that SyncedModule.getString(key, dbName)
         * unpacks.
         */
        public void getString(String key, String dbName, Callback callback){
            String[] keys = new String[1];
            keys[0] = key;
            mAsyncStorage.multiGet(keys, dbName, callback);
        }

        /**
         * Same as the three-argument form, but with the default database filled in.
         */
        public void getString(String key, Callback callback){
            String[] keys = new String[1];
            keys[0] = key;
            mAsyncStorage.multiGet(keys, DEFAULT_DATABASE_NAME, callback);
        }

        public void getLocalPushNotiData(Callback callback){
            this.getString(LOCAL_PUSH_NOTI_DATA_KEY, callback);
        }


        public void setCasinoData(String value){
            this.setString(CASINO_KEY, value);
        }

        public void setRatingData(String value){
            this.setString(RATING_KEY, value);
        }

        public void setAudioData(String value){
            this.setString(AUDIO_KEY, value);
        }



        public void setPushUrl(String value){
            this.setString(PUSH_URL_KEY, value);
        }

        public void setPushNotiAckUrl(String value){
            this.setString(PUSH_NOTI_ACK_URL_KEY, value);
        }

        public void setIsShowPushReqPerm(String value){
            this.setString(IS_SHOW_PUSH_REQ_PERM, value);
        }

        public void setWebviewRefCount(String value){
            this.setString(WEBVIEW_REF_COUNT, value);
        }

        public void setFirstRunMetricsData(String value){
            this.setString(FIRST_RUN_METRICS_KEY, value);
        }


        public void setOneLinkData(String value){
            this.setString(ONELINK_DATA_KEY, value);
        }

        public void setAmazonAgeSignalsResponse(String value){
            this.setString(AMAZON_AGE_SIGNAL_RESPONSE_KEY, value);
        }

        public void setGoogleAgeSignalsResponse(String value){
            this.setString(GOOGLE_AGE_SIGNAL_RESPONSE_KEY, value);
        }

        public void setSamsungAgeSignalsResponse(String value){
            this.setString(SAMSUNG_AGE_SIGNAL_RESPONSE_KEY, value);
        }


        /**
         * Builds the same [[key, value]] batch as the synchronous setter, but does not wait for
         * it.
         */
        public void setString(String key, String value, String dbName){
            WritableArray values = Arguments.createArray();
            WritableArray keyValue = Arguments.createArray();
            keyValue.pushString(key);
            keyValue.pushString(value);

            values.pushArray(keyValue);
            // The completion callback does nothing, so write results are not observed.
            mAsyncStorage.multiSet(values, dbName, v -> {

            });

        }

        public void setString(String key, String value){
            this.setString(key, value, DEFAULT_DATABASE_NAME);
        }


        public void setLocalPushNotiData(String value){
            this.setString(LOCAL_PUSH_NOTI_DATA_KEY, value);
        }


        public void removePushUrl(){
            this.remove(PUSH_URL_KEY);
        }

        public void removeOneLinkData(){
            this.remove(ONELINK_DATA_KEY);
        }

        /**
         * Only the key for the current platform is removed: AMAZON and SAMSUNG use their own keys,
         * and any other platform falls to the Google key. Responses stored under the other
         * platforms' keys stay in place.
         */
        public void removeAgeSignalsResponse(){
            switch (PlatformHelper.getPlatform()){
                case AMAZON:
                    this.remove(AMAZON_AGE_SIGNAL_RESPONSE_KEY);
                    break;

                case SAMSUNG:
                    this.remove(SAMSUNG_AGE_SIGNAL_RESPONSE_KEY);
                    break;

                default:
                    this.remove(GOOGLE_AGE_SIGNAL_RESPONSE_KEY);
                    break;
            }
        }

        public void remove(String key, String dbName){
            String[] keys = new String[1];
            keys[0] = key;

            // As with setString, the removal result is dropped and the method returns before it
            // completes.
            mAsyncStorage.multiRemove(keys, dbName, v -> {

            });
        }

        public void remove(String key){
            this.remove(key, DEFAULT_DATABASE_NAME);
        }



    }

}
