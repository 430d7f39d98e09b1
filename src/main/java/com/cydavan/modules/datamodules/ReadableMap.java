/*
 * Read-only keyed store of type-tagged entries, filled by the WritableMap subclass through the
 * shared protected HashMap. Each getter looks up the key, unwraps the Data box and casts the
 * value. Any exception is caught, so a missing key or a mismatched type yields a fallback value
 * instead of an error. getParsedParams builds such a map from a generic Map<String, Object>,
 * choosing how to store each value by the simple name of its runtime class and recursing into
 * nested maps.
 */
package com.cydavan.modules.datamodules;

import android.util.Log;

import netutil.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class ReadableMap {

    protected HashMap<String, Data> mMap;
    private final String TAG = "ReadableMap";

    public ReadableMap() {
        mMap = new HashMap<>();
    }

    public String getString(String key) {
        // A missing key gives an empty string; a key stored with a null value gives null.
        String result = "";
        try {
            Data data = mMap.get(key);
            if (data != null) {
                result = (String) data.getValue();
            }
        } catch (Exception e) {
            Log.d(TAG, "Exception ::: " + e.toString());
        }
        return result;
    }

    public int getInt(String key) {
        // Integer.MIN_VALUE comes back when the key is missing (null Data) or the value is not an
        // Integer, for example a stored Double.
        int result = Integer.MIN_VALUE;
        try {
            result = (int) mMap.get(key).getValue();
        } catch (Exception e) {
            Log.d(TAG, "Exception ::: " + e.toString());
        }
        return result;
    }

    public double getDouble(String key) {
        // Same fallback as getInt, widened to -2147483648.0.
        double result = Integer.MIN_VALUE;
        try {
            result = (double) mMap.get(key).getValue();
        } catch (Exception e) {
            Log.d(TAG, "Exception ::: " + e.toString());
        }
        return result;
    }

    public boolean getBoolean(String key) {
        boolean result = false;
        try {
            result = (Boolean) mMap.get(key).getValue();
        } catch (Exception e) {
            Log.d(TAG, "Exception ::: " + e.toString());
        }
        return result;
    }

    public ReadableArray getArray(String key) {
        ReadableArray result = null;
        try {
            result = (ReadableArray) mMap.get(key).getValue();
        } catch (Exception e) {
            Log.d(TAG, "Exception ::: " + e.toString());
        }
        return result;
    }

    public ReadableMap getMap(String key) {
        ReadableMap result = null;
        try {
            result = (ReadableMap) mMap.get(key).getValue();
        } catch (Exception e) {
            Log.d(TAG, "Exception ::: " + e.toString());
        }
        return result;
    }

    public boolean hasKey(String key) {
        boolean result = false;
        try {
            result = mMap.containsKey(key);
        } catch (Exception e) {
            Log.d(TAG, "Exception ::: " + e.toString());
        }
        return result;
    }

    public short getType(String key) {
        short result = -1;
        try {
            result = mMap.get(key).getType();
        } catch (Exception e) {
            Log.d(TAG, "Exception ::: " + e.toString());
        }
        return result;
    }

    public Set<String> getKeySet() {
        // This is a live view of the backing map's keys: it changes as entries are added, and
        // removing from it removes the entry.
        Set<String> keys = mMap.keySet();
        return keys;
    }

    /**
     * Null values are skipped. Runtime classes other than the five names below, such as Integer or
     * Long, are dropped without storing anything.
     */
    public static ReadableMap getParsedParams(Map<String, Object> map) {
        Set<String> set = (Set<String>) map.keySet();
        WritableMap writableMap = Arguments.createMap();

        for (String key : set) {
            if (map.get(key) == null) {
                continue;
            }
            String simpleName = map.get(key).getClass().getSimpleName();
            switch (simpleName) {
                case "String":
                    writableMap.putString(key, (String) map.get(key));
                    break;
                case "Boolean":
                    writableMap.putBoolean(key, (Boolean) map.get(key));
                    break;
                case "Double":
                    writableMap.putDouble(key, (Double) map.get(key));
                    break;
                case "ArrayList":
                    WritableArray writableArray = Arguments.createArray();
                    // Each element goes through setInnerArray, which pushes only elements whose
                    // class simple name is String.
                    ArrayList<?> arr = (ArrayList) map.get(key);
                    for (int i = 0; i < arr.size(); i++) {
                        setInnerArray(writableArray, arr.get(i));
                    }
                    writableMap.putArray(key, writableArray);
                    break;
                case "LinkedTreeMap":
                    // Nested maps recurse, so {"a":{"b":"x"}} becomes an outer entry holding an
                    // inner ReadableMap with b = "x".
                    writableMap.putMap(key, getParsedParams((Map<String, Object>) map.get(key)));
                    break;
            }
        }
        return writableMap;
    }

    private static void setInnerArray(WritableArray writableArray, Object obj) {
        String simpleName = obj.getClass().getSimpleName();
        if (CommonUtils.equalsSafe(simpleName, "String")) {
            writableArray.pushString((String) obj);
        }
    }
}
