/*
 * Holds a map from resource key to `ResourceDetail`, which records a file's path, size, version,
 * URL, hash and whether it was downloaded. `ResourceLoader` fills these maps from JSON with Gson.
 * Two models are equal when they have the same keys and matching details.
 */
package com.cydavan.modules.cache;

import android.util.Log;

import java.util.HashMap;

public class ResourceModel
{
    private static final String TAG = "ResourceModel";
    /**
     * `setMap` replaces this map by reference, so the model and the caller then share one map.
     */
    private HashMap<String, ResourceDetail> map = new HashMap<>();

    /**
     * A missing key returns null. The new empty detail is only returned if the lookup itself
     * throws.
     */
    public ResourceDetail getValue(final String key) {
        ResourceDetail cm;
        try {
            cm = map.get(key);
        } catch (Exception e) {
            Log.d(TAG, "getData: " + e);
            cm = new ResourceDetail();
        }

        return cm;
    }

    public void setValue(String key, final ResourceDetail v) {
        try {
            map.put(key, v);

        } catch (Exception e) {
            Log.d(TAG, "setData: " + e);
        }
    }

    /**
     * No copy is made, so later `setValue` calls also change the caller's map.
     */
    public void setMap(HashMap<String, ResourceDetail> map) {
        this.map = map;
    }

    public HashMap<String, ResourceDetail> getMap() {
        return map;
    }

    /**
     * Sizes must match, and every key here must map to an equal detail in the other model. A key
     * missing there gives null, which makes `ResourceDetail.equals` throw. That exception, like a
     * `ClassCastException` from a non-model argument, is caught and returns false.
     */
    @Override
    public boolean equals(Object resourceModel)
    {
        if (null == resourceModel) {
            return false;
        }

        try {
            ResourceModel dataResourceModel = (ResourceModel) resourceModel;

            if (null == dataResourceModel || dataResourceModel.getMap().size() != map.size()) {
                return false;
            }

            for (final String key : map.keySet()) {
                if (!(map.get(key).equals(dataResourceModel.getValue(key)))) {
                        return false;
                }
            }

        } catch (Exception e) {
            Log.d(TAG, "Exception ::: " + e.toString());
            return false;
        }

        return true;
    }

    public int getSize() {
        int size = 0;

        try {
            size = map.size();
        } catch (Exception e) {
            Log.d(TAG, "getSize: " + e);
        }

        return size;

    }

    /**
     * True for a map with no entries, and also true if `size()` throws.
     */
    public boolean isEmpty() {
        boolean isEmpty = true;

        try {
            isEmpty = map.size() > 0 ? false : true;
        } catch (Exception e) {
            Log.d(TAG, "isEmpty: " + e);
        }

        return isEmpty;
    }

    /**
     * Field names match the JSON keys that Gson reads for each resource entry.
     */
    public static class ResourceDetail
    {
        private String path;
        private String size;
        private String version;
        private String url;
        private String hash;
        private boolean isDownloaded = false;

        /**
         * Compares all six fields. A null String field on this object throws
         * `NullPointerException`, which `ResourceModel.equals` turns into false.
         */
        @Override
        public boolean equals(Object o)
        {
            ResourceDetail dist = (ResourceDetail) o;
            return getPath().equals(dist.getPath())
                    && getSize().equals(dist.getSize())
                    && getVersion().equals(dist.getVersion())
                    && getUrl().equals(dist.getUrl())
                    && getHash().equals(dist.getHash())
                    && isDownloaded() == dist.isDownloaded();
        }

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public String getSize() {
            return size;
        }

        public void setSize(String size) {
            this.size = size;
        }

        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getHash() {
            return hash;
        }

        public void setHash(String hash) {
            this.hash = hash;
        }

        public boolean isDownloaded() {
            return isDownloaded;
        }

        public void setDownloaded(boolean downloaded) {
            isDownloaded = downloaded;
        }

        /**
         * Only size, path and hash are checked; a null version or URL still counts as not empty.
         */
        public boolean isEmpty() {
            return size == null || path == null || hash == null;
        }

    }
}
