// Stand-in for LevelPlay's init request (com.unity3d.mediation.LevelPlayInitRequest): the app key and
// an optional user id.
package com.unity3d.mediation;

public final class LevelPlayInitRequest {
    private final String appKey;
    private final String userId;

    private LevelPlayInitRequest(String appKey, String userId) {
        this.appKey = appKey;
        this.userId = userId;
    }

    String getAppKey() {
        return appKey;
    }

    String getUserId() {
        return userId;
    }

    public static final class Builder {
        private final String appKey;
        private String userId;

        public Builder(String appKey) {
            this.appKey = appKey;
        }

        public Builder withUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public LevelPlayInitRequest build() {
            return new LevelPlayInitRequest(appKey, userId);
        }
    }
}
