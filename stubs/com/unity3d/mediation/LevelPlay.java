// Stand-in for the LevelPlay ads SDK's entry point (com.unity3d.mediation.LevelPlay). init() checks
// the request and answers on the main thread; meta data and the dynamic user id are kept. No ad
// network is reached: see LevelPlayRewardedAd for what an ad does here.
package com.unity3d.mediation;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class LevelPlay {
    private static final Map<String, List<String>> metaData = new HashMap<>();
    private static LevelPlayConfiguration configuration;
    private static String dynamicUserId;

    private LevelPlay() {
    }

    public static void init(Context context, final LevelPlayInitRequest request, final LevelPlayInitListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            String appKey = request.getAppKey();
            if (context == null || appKey == null || appKey.trim().isEmpty()) {
                listener.onInitFailed(new LevelPlayInitError(501, "Init failed: missing app key"));
                return;
            }
            synchronized (LevelPlay.class) {
                configuration = new LevelPlayConfiguration(appKey, request.getUserId());
            }
            listener.onInitSuccess(configuration);
        });
    }

    public static synchronized void setMetaData(String key, String value) {
        metaData.put(key, Collections.singletonList(value));
    }

    public static synchronized void setMetaData(String key, List<String> values) {
        metaData.put(key, values);
    }

    public static synchronized boolean setDynamicUserId(String userId) {
        dynamicUserId = userId;
        return true;
    }
}
