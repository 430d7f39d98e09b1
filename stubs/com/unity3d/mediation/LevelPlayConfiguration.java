// Stand-in for LevelPlay's init result (com.unity3d.mediation.LevelPlayConfiguration): the app key and
// user id the SDK was started with.
package com.unity3d.mediation;

public final class LevelPlayConfiguration {
    final String appKey;
    final String userId;

    LevelPlayConfiguration(String appKey, String userId) {
        this.appKey = appKey;
        this.userId = userId;
    }
}
