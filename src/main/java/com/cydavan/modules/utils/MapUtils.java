package com.cydavan.modules.utils;

import androidx.annotation.NonNull;

import java.util.Map;

/**
 * Static helper functions for working with Maps
 */
public final class MapUtils {

    /**
     * Checks if the map contains a key, and has a non-null value for the key
     * @param key key to check map for
     * @param map map to check
     * @return true if map contains key and non-null value is present for that key, false otherwise
     */
    public static boolean hasNonNullValue(@NonNull final String key, @NonNull final Map map) {
        // A key mapped to null and a missing key both give false.
        return map.containsKey(key) && map.get(key) != null;
    }

}
