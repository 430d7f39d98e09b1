/*
 * Reads text files from the app's assets as UTF-8 and keeps each one in a static map keyed by file
 * name. Later requests for the same name are answered from memory.
 */
package com.cydavan.modules.cache;

import android.content.Context;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okio.BufferedSource;
import okio.Okio;

public class ResourceAccessHelper
{
    // Asset file contents kept in memory, keyed by file name.
    private static Map<String, String> resourceMap;

    /**
     * The map is created on first use. A name that was already read returns the stored string
     * without touching assets. If `open` throws `IOException`, the exception reaches the caller
     * and nothing is stored.
     */
    public static String getJsonData (Context context, String fetchFile) throws IOException {
        if (resourceMap == null) {
            resourceMap = new HashMap<>();
        }

        if (resourceMap.containsKey(fetchFile)) {
            return resourceMap.get(fetchFile);
        } else {
            BufferedSource buffer = Okio.buffer(Okio.source(context.getAssets().open(fetchFile)));
            String jsonData = buffer.readUtf8();
            resourceMap.put(fetchFile, jsonData);
            return jsonData;
        }
    }
}
