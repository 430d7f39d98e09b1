/*
 * Applies a remote configuration map to the app's Facebook SDK settings, device size, theme and
 * loading options. parse looks up each key anywhere in the map, including nested maps, through
 * parseMultipleJson, and converts values with the toString, toStringArrayList and toJsonObject
 * helpers. It pushes the results into the Facebook SDK, DeviceCapabilities, DoubledownBridge or
 * shared preferences. It returns false early when UpdateChecker reports the app version as too
 * old. The login behavior and native-resource flag stay on the lazily created singleton for later
 * reads, such as FacebookLogin.Login.
 */
package com.cydavan.modules;

import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;
import android.util.Pair;

import com.cydavan.MainApplication;
import com.cydavan.modules.doubledownbridge.DoubledownBridge;
import com.cydavan.modules.utils.StringUtils;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginBehavior;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;

public class MobileConfig {
    private final static String TAG = MobileConfig.class.getSimpleName();
    private static MobileConfig instance;

    /**
     * Starts as WEB_ONLY and falls back to it for blank or unknown config values.
     */
    private LoginBehavior fbLoginBehavior = LoginBehavior.WEB_ONLY;
    private boolean isEnabledNativeResource = false;

    public static MobileConfig getInstance() {
        if (instance == null) {
            instance = new MobileConfig();
        }
        return instance;
    }


    public LoginBehavior getFbLoginBehavior() {
        return fbLoginBehavior;
    }

    public boolean parse(Map<String, Object> config) {
        String useFBLDU = toString("useFBLDU", config);
        if (useFBLDU != null) {
            // Lowercased so that "True" or "TRUE" also match in setDataProcessingOptions.
            useFBLDU = useFBLDU.toLowerCase();
        }
        this.setDataProcessingOptions(useFBLDU);

        String minVersion = toString("minVersion", config);
        ArrayList<String> activeVersion = this.toStringArrayList(config, "version");
        // The data processing option above is already applied when this check fails. Every setting
        // below is skipped, and the caller gets false.
        if (!UpdateChecker.isAppUpToDate(activeVersion, minVersion)) {
            return false;
        }

        this.setDeviceResolution(this.toJsonObject(config, "device"));
        // Read from the top level only, unlike the other keys, and enabled only by the string
        // "true". A missing key leaves it off.
        this.setEnabledNativeResource("true".equals(config.get("isEnableCacheResource")));
        this.setVersionConfigLoadingV1(this.toStringArrayList(config, "useLoadingV1Version"));
        this.setFbLoginBehavior(this.toString("FBLoginBehavior", config));
        this.setFbOrientation(this.toString("FBOrientation", config));
        this.updateTheme(this.toString("themeBaseUrl", config));
        return true;
    }

    private void setDataProcessingOptions(String value) {
        // "true" turns on limited data use with country and state codes 0, and "false" clears the
        // options. Any other value, including a missing key, leaves the SDK as it was.
        if ("true".equals(value)) {
            String[] options = new String[]{"LDU"};
            FacebookSdk.setDataProcessingOptions(options, 0, 0);
        } else if ("false".equals(value)) {
            FacebookSdk.setDataProcessingOptions(new String[]{});
        }
    }

    private void setDeviceResolution(JsonObject device) {
        // A missing "device" entry arrives here as null, and an empty object is ignored the same
        // way.
        if (device == null || device.size() == 0) {
            return;
        }
        String manufacturer = device.get("manufacturer").getAsString();
        if (manufacturer != null) {
            manufacturer = manufacturer.toLowerCase();
        }
        String code = device.get("code").getAsString();
        if (code != null) {
            code = code.toLowerCase();
        }
        // The override applies only when both the lowercased manufacturer and the device code
        // match this phone. A match sets the static width and height and also puts the same
        // values, as strings, into the cached capabilities map.
        if (manufacturer.equals(Build.MANUFACTURER.toLowerCase()) && code.equals(Build.DEVICE)) {
            String width = device.get("width").getAsString();
            String height = device.get("height").getAsString();
            DeviceCapabilities.width = Integer.valueOf(width);
            DeviceCapabilities.height = Integer.valueOf(height);
            Map<String, Object> caps = DeviceCapabilities.getInstance().getCachedCapabilities();
            caps.put("width", width);
            caps.put("height", height);
        }
    }

    private void setVersionConfigLoadingV1(ArrayList<String> versions) {
        if (versions != null) {
            DoubledownBridge.getInstance().updateStorageUseLoadingUIV1(versions);
        }
    }

    public void setFbLoginBehavior(String loginBehavior) {
        if (StringUtils.isBlank(loginBehavior)) {
            this.fbLoginBehavior = LoginBehavior.WEB_ONLY;
            return;
        }
        // Names must match the LoginBehavior constant exactly, case included; "native_only", for
        // instance, falls to the default WEB_ONLY.
        switch (loginBehavior) {
            case "NATIVE_WITH_FALLBACK":
                this.fbLoginBehavior = LoginBehavior.NATIVE_WITH_FALLBACK;
                break;
            case "KATANA_ONLY":
                this.fbLoginBehavior = LoginBehavior.KATANA_ONLY;
                break;
            case "WEB_VIEW_ONLY":
                this.fbLoginBehavior = LoginBehavior.WEB_VIEW_ONLY;
                break;
            case "DIALOG_ONLY":
                this.fbLoginBehavior = LoginBehavior.DIALOG_ONLY;
                break;
            case "NATIVE_ONLY":
                this.fbLoginBehavior = LoginBehavior.NATIVE_ONLY;
                break;
            case "DEVICE_AUTH":
                this.fbLoginBehavior = LoginBehavior.DEVICE_AUTH;
                break;
            case "WEB_ONLY":
                this.fbLoginBehavior = LoginBehavior.WEB_ONLY;
                break;
            default:
                this.fbLoginBehavior = LoginBehavior.WEB_ONLY;
                break;
        }
    }

    private void setFbOrientation(String orientation) {
         try {
            // Stored in the "com.cydavan.Alchemy" preference file in private mode (0). Any failure
            // is only logged, and the previous value stays.
            SharedPreferences sharedPreferences = MainApplication.getContext().getSharedPreferences("com.cydavan.Alchemy", 0);
            sharedPreferences.edit().putInt("FBOrientation", getOrientation(orientation)).apply();
        } catch (Exception e) {
             Log.e(TAG, "setFbOrientation: " + e);
        }
    }

    /**
     * Maps names to the int values of Android's ActivityInfo screen-orientation constants:
     * portrait 1, landscape 0, sensor landscape 6. A blank name gives 0 (landscape), and any
     * unknown name gives 6.
     */
    public int getOrientation(String orientation) {
        if (StringUtils.isBlank(orientation)) {
            return 0;
        }
        switch (orientation) {
            case "SCREEN_ORIENTATION_PORTRAIT":
                return 1;
            case "SCREEN_ORIENTATION_LANDSCAPE":
                return 0;
            case "SCREEN_ORIENTATION_SENSOR_LANDSCAPE":
            default:
                return 6;
        }
    }

    private void updateTheme(String themeBaseUrl) {
        DoubledownBridge.getInstance().updateTheme(themeBaseUrl);
    }

    private JsonArray toJsonArray(Map<String, Object> map, String key) {
        Pair<String, Object> pair = parseMultipleJson(key, map);

        Gson gson = new Gson();
        return gson.toJsonTree(pair.second).getAsJsonArray();
    }


    private ArrayList<String> toStringArrayList(Map<String, Object> map, String key) {
        try {
            // The value is flattened to text, stripped of brackets and spaces, and split on
            // commas. A list printed as "[1.2.0, 1.3.0]" becomes ["1.2.0","1.3.0"]. A missing key
            // leaves tmpStr null, the replace throws, and the catch returns an empty list.
            String tmpStr = toString(key, map);
            // Get rid of similar brackets
            tmpStr = tmpStr.replaceAll("\\[|\\]|\\{|\\}|\\(|\\)", "")
                    // remove space
                    .replaceAll(" ", "");
            return new ArrayList<String>(Arrays.asList(tmpStr.split(",")));
        } catch (Exception e) {
            return new ArrayList<String>();
        }
    }

    private JsonObject toJsonObject(Map<String, Object> map, String key) {
        Pair<String, Object> pair = parseMultipleJson(key, map);
        if (pair == null) {
            return null;
        }

        Gson gson = new Gson();
        // Throws if the found value is not a JSON object, such as a plain string.
        return gson.toJsonTree(pair.second).getAsJsonObject();
    }

    private String toString(String key, Map<String, Object> map) {
        Pair<String, Object> pair = parseMultipleJson(key, map);
        if (pair == null) {
            return null;
        }
        // Values of any type come back through their toString. Values found in nested maps went
        // through Gson, which reads numbers as doubles, so a 5 there comes back as "5.0".
        return pair.second.toString();
    }

    // Searches the key at this level first, then recursively in nested maps
    private Pair<String, Object> parseMultipleJson(String key, Map<String, Object> map) {
        Set<String> keys = map.keySet();
        Object obj = new Object();
        Pair<String, Object> pair = null;
        for (String strKey : keys) {
            // Stops the scan once a nested search has found the key. The first match in key-set
            // order wins, and later siblings cannot replace it.
            if (pair != null && pair.first.equals(key)) {
                break;
            }
            // A direct match returns at once. A key visited earlier may already have produced a
            // nested match, and that one wins instead.
            if (key.equals(strKey)) {
                return Pair.create(strKey, map.get(strKey));
            }
            Gson gson = new GsonBuilder().disableHtmlEscaping().create();
            Type type = new TypeToken<Map<String, Object>>() {
            }.getType();
            // Each value is round-tripped through JSON to test whether it is a map. Values that
            // are not JSON objects throw and are skipped, and a null value parses to null and is
            // skipped too.
            String js = gson.toJson(map.get(strKey));
            try {
                Map<String, Object> subMap = gson.fromJson(js, type);
                if (subMap != null)
                    pair = parseMultipleJson(key, subMap);
            } catch (Exception e) {
                continue;
            }
        }
        return pair;
    }

    public boolean isEnabledNativeResource() {
        return isEnabledNativeResource;
    }

    public void setEnabledNativeResource(boolean enabledNativeResource) {
        isEnabledNativeResource = enabledNativeResource;
    }

}
