/*
 * Fills the shared resource models at start-up. `load` first restores the cache model from a JSON
 * string held by `DoubledownBridge`'s synced module, keeping only entries whose downloaded files
 * still exist. It then downloads the resource config JSON over HTTP into the config model. The
 * config URL is built from `MobileConfig`'s base URL, a screen-size suffix chosen from the device
 * ratio, and the device language. Failures are logged through `LogWrapper`; an empty or missing
 * config makes `load` throw.
 */
package com.cydavan.modules.cache;

import android.util.Log;

import com.cydavan.modules.DeviceCapabilities;
import com.cydavan.modules.LogWrapper;
import com.cydavan.modules.doubledownbridge.DoubledownBridge;
import com.cydavan.modules.mobileconfig.MobileConfig;
import com.cydavan.modules.utils.RenderTypeHelper;
import com.cydavan.modules.utils.StringUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ResourceLoader
{
    private final static String TAG = "ResourceCacheLoader";
    /**
     * Connect and read timeout in milliseconds, 10 seconds each.
     */
    private final static int TIME_OUT = 10*1000;
    private ResourceData resourceData;

    public ResourceLoader() {
        resourceData = ResourceData.getInstance();
    }

    /**
     * The cache map is replaced before the config is fetched, so it is set even when `load` then
     * throws. A null or empty config map leaves the config model unchanged and throws.
     */
    public void load(final boolean development) throws Exception {
        resourceData.getCache().setMap(loadFromAsyncStorage());
        ResourceModel model = resourceData.getConfig();
        HashMap<String,  ResourceModel.ResourceDetail> map = loadConfigResource(development);
        if (null != map && !map.isEmpty()) {
            model.setMap(map);
        }
        else {
            throw new Exception("config resource is empty or null");
        }
    }

    /**
     * Returns an empty map when the stored string is blank, parses to null, or is empty after
     * filtering. Any exception, such as malformed JSON, also clears the stored string to "" so the
     * same bad data is not parsed again.
     */
    private HashMap<String, ResourceModel.ResourceDetail> loadFromAsyncStorage()
    {
        try {
            String cachedResourceData = DoubledownBridge.getInstance().getCasinoData().getSyncedModule().getCachedResourceData();
            if (!StringUtils.isBlank(cachedResourceData)) {
                HashMap<String, ResourceModel.ResourceDetail> cachedResourceDataMap = new GsonBuilder().disableHtmlEscaping().create().fromJson(cachedResourceData, new TypeToken<HashMap<String, ResourceModel.ResourceDetail>>(){}.getType());
                if (cachedResourceDataMap != null) {
                    HashMap<String, ResourceModel.ResourceDetail> returnCachedResourceDataMap = filterExistFile(cachedResourceDataMap);
                    if (returnCachedResourceDataMap != null && !returnCachedResourceDataMap.isEmpty()) {
                        return returnCachedResourceDataMap;
                    }
                }
            }
        } catch (Exception e) {
            resetStorageCacheData();
            Log.d(TAG, "loadFromAsyncStorage: invalid json data: " + e);
        }
        return new HashMap<>();
    }

    /**
     * Works on a copy, so the caller's map is not changed. Keys are collected first and removed
     * after the loop, because removing inside the `keySet` loop would break the iteration. For
     * example, an entry with `isDownloaded` true and a missing path file is dropped, while an
     * entry with `isDownloaded` false is kept whatever its path. A null entry or path throws, and
     * the whole result becomes an empty map.
     */
    private HashMap<String, ResourceModel.ResourceDetail> filterExistFile(HashMap<String, ResourceModel.ResourceDetail> cachedResourceDataMap)
    {
        HashMap<String, ResourceModel.ResourceDetail> result;

        try {

            HashMap<String, ResourceModel.ResourceDetail> cacheMap = new HashMap<>();
            cacheMap.putAll(cachedResourceDataMap);
            ResourceModel.ResourceDetail data;
            List<String> removeKeyList = new ArrayList<>();
            for (final String key : cacheMap.keySet()) {
                data = cacheMap.get(key);
                // Downloaded entries whose file is gone are dropped.
                final boolean pass = !data.isDownloaded() || new File(data.getPath()).exists();
                if (!pass) {
                    removeKeyList.add(key);
                    Log.d(TAG, "removedResource: key = " + key + " / DATA = " + data);
                }
            }
            for (final String key : removeKeyList) {
                cacheMap.remove(key);
            }
            result = cacheMap;
        }
        catch (Exception e) {
            Log.d(TAG, "checkExistsFileByAsyncCache: ", e);
            LogWrapper.getInstance().sendAWSKinesisFireHose(e, "ResourceLoader.filterExistFile()");
            result = new HashMap<>();
        }
        return result;
    }

    private void resetStorageCacheData()
    {
        try {
            DoubledownBridge.getInstance().getCasinoData().getSyncedModule().setCachedResourceData("");
        } catch (Exception e) {
            LogWrapper.getInstance().sendAWSKinesisFireHose(e, "ResourceLoader.resetStorageCacheData()");
        }
    }

    /**
     * The condition reduces to `ratio == RATIO_4_TO_3`, so only a 4:3 device gets false. Any other
     * ratio, or an exception, gives true.
     */
    @SuppressWarnings("ConstantConditions")
    private boolean useWideRatio()
    {
        boolean wide = true;

        try {
            RenderTypeHelper.DEVICE_RATIO ratio = RenderTypeHelper.getDeviceRatio();
            if (RenderTypeHelper.DEVICE_RATIO.RATIO_2_TO_1  != ratio &&
                    RenderTypeHelper.DEVICE_RATIO.RATIO_16_TO_9 != ratio &&
                    RenderTypeHelper.DEVICE_RATIO.RATIO_4_TO_3 == ratio) {
                wide = false;
            }
        } catch (Exception e) {
            LogWrapper.getInstance().sendAWSKinesisFireHoseForError("Exception " + e.toString(), "ResourceCacheManager::setUseWideRatio");
        }
        return wide;
    }

    /**
     * A file is deleted only if the path is not blank, the entry is marked downloaded and the file
     * exists. The delete result is not checked, and the entry's fields are not changed.
     */
    public void deleteData(ResourceModel.ResourceDetail cacheData) throws Exception {
        if (null == cacheData) {
            throw new Exception("cache data is null");
        }
        String path = cacheData.getPath();
        if (!StringUtils.isBlank(path)) {
            if (cacheData.isDownloaded()) {
                File file = new File(path);
                if (file.exists()) {
                    file.delete();
                    Log.d(TAG, "deleteCachedData: file delete DATA = " + cacheData.getPath());
                }
            }
        }
    }

    /**
     * Makes at most two attempts. On HTTP 200 with a non-blank status message, the body is parsed
     * as UTF-8 JSON and the loop stops; on any other code the message is logged and the loop
     * repeats. If parsing gives null, the thrown exception is caught and null is returned. Other
     * exceptions return the map as it stands, which starts empty. `load` turns either outcome into
     * an exception.
     */
    private HashMap<String,ResourceModel.ResourceDetail> loadConfigResource(boolean development)
    {
        HashMap<String,  ResourceModel.ResourceDetail> configResourceJsonData = new HashMap<>();
        HttpURLConnection conn = null;

        try {
            conn = (HttpURLConnection) new URL(getConfigResourceUrl(development)).openConnection();
            conn.setConnectTimeout(TIME_OUT);
            conn.setReadTimeout(TIME_OUT);
            conn.setRequestMethod("GET");
            conn.setDoOutput(false);

            for (int i = 0; i < 2; i++) {
                final int responseCode = conn.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    final String responseMessage = conn.getResponseMessage();
                    if (!StringUtils.isBlank(responseMessage)) {
                        Type type = new TypeToken<HashMap<String, ResourceModel.ResourceDetail>>(){}.getType();
                        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
                        InputStream is = conn.getInputStream();
                        InputStreamReader isr = new InputStreamReader(is, "UTF-8");
                        configResourceJsonData = gson.fromJson(isr, type);
                    }
                    break;
                } else {
                    Log.d(TAG, conn.getResponseMessage());
                }
            }

            if (null == configResourceJsonData) {
                throw new Exception("Error ResourceCacheLoader :: loadConfigResourceJsonData / ConfigResourceJsonData is null");
            }
        }
        catch (Exception e) {
            Log.d(TAG, "Exception ::: " + e.toString());
            LogWrapper.getInstance().sendAWSKinesisFireHose(e, "ResourceLoader.loadConfigResource()");
        }
        finally {
            if (null != conn) {
                conn.disconnect();
            }
        }
        return configResourceJsonData;
    }

    /**
     * Example: a base URL ending in `cache.json` on a wide device with language `en` becomes
     * `cache_1136x640_en.gz.json`, while a 4:3 device gets `_1024x768_`. A null URL, or one with
     * no dot, throws here.
     */
    private String getConfigResourceUrl(boolean development)
    {
        String url;
        try {
            if (development) {
                url = MobileConfig.getInstance().getConfigJsonData().getBetaCacheConfigJsonUrl();
            }
            else {
                url = MobileConfig.getInstance().getConfigJsonData().getCacheConfigJsonUrl();
            }
            url = url.substring(0, url.lastIndexOf("."));
            url += useWideRatio() ? "_1136x640" + "_" : "_1024x768" + "_";
            url += DeviceCapabilities.getInstance().getLanguage() + ".gz.json";
        } catch (Exception e) {
            LogWrapper.getInstance().sendAWSKinesisFireHose(e, "ResourceLoader.getConfigResourceUrl()");
            // Rethrown so `loadConfigResource` catches it and returns its empty map, which then
            // makes `load` throw.
            throw e;
        }
        Log.d(TAG, "getConfigResourceUrl: " + url);
        return url;
    }

}
