/*
 * Android module that ties resource caching together. It holds the shared `ResourceData` models
 * together with its own `ResourceLoader` and `ResourceUpdater`, plus the `CasinoData` it is given.
 * It also keeps a sync interval, a cache count and a flag that marks whether a resource sync is
 * running.
 */
package com.cydavan.modules.cache;

import android.content.Context;

import com.cydavan.modules.CasinoData;
import com.cydavan.modules.DoubledownModule;

import java.util.concurrent.atomic.AtomicBoolean;

public class ResourceManager extends DoubledownModule
{
    private static final String TAG = "ResourceCacheManager";
    /**
     * 10000, in the same units as its callers use.
     */
    private static final int SYNC_TIME = 10000;
    private static final int CACHE_COUNT = 180;

    private ResourceData resourceData;
    private ResourceLoader resourceLoader;
    private ResourceUpdater resourceUpdater;
    private CasinoData mCasinoData;
    private int cacheCount = 0;
    /**
     * Atomic so the flag can be tested and set in one step when several threads may start a sync.
     */
    private AtomicBoolean isSyncResource = new AtomicBoolean(false);

    /**
     * The loader and this manager reach the same `ResourceData` singleton, so models the loader
     * fills are the ones this manager holds.
     */
    public ResourceManager(Context context, CasinoData casinoData) {
        super(context);
        mCasinoData = casinoData;
        resourceData = ResourceData.getInstance();
        resourceLoader = new ResourceLoader();
        resourceUpdater = new ResourceUpdater();
    }
}
