// Stand-in for LevelPlay's init result (com.unity3d.mediation.LevelPlayConfiguration): the app key and
// user id the SDK was started with.
package com.unity3d.mediation;

public final class LevelPlayConfiguration {
    private final String appKey;
    private final String userId;

    LevelPlayConfiguration(String appKey, String userId) {
        this.appKey = appKey;
        this.userId = userId;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getUserId() {
        return userId;
    }
}
