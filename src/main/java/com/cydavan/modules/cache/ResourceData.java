/*
 * Holds one shared set of five `ResourceModel` maps, named cache, update, download, config and
 * merge, for other classes to read and fill. Every caller of `getInstance` gets the same models,
 * so a change made through one reference is seen by every holder.
 */
package com.cydavan.modules.cache;

public class ResourceData
{
    private static final String TAG = "ResourceCacheData";
    private static ResourceData instance;

    private ResourceModel cache;
    private ResourceModel update;
    private ResourceModel download;
    private ResourceModel config;
    private ResourceModel merge;

    /**
     * Each model starts with its own empty map.
     */
    private ResourceData() {
        cache = new ResourceModel();
        update = new ResourceModel();
        download = new ResourceModel();
        config = new ResourceModel();
        merge = new ResourceModel();

    }

    /**
     * The instance is created on the first call and the same object is returned afterwards.
     */
    public static ResourceData getInstance() {

        if (instance == null) {
            instance = new ResourceData();
        }

        return instance;
    }

    public ResourceModel getCache() {
        return cache;
    }

    public ResourceModel getUpdate() {
        return update;
    }

    public ResourceModel getDownload() {
        return download;
    }

    public ResourceModel getConfig() {
        return config;
    }

    public ResourceModel getMerge() {
        return merge;
    }
}
