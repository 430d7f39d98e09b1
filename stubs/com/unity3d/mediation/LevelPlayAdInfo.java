// Stand-in for LevelPlay's ad description (com.unity3d.mediation.LevelPlayAdInfo): the ad unit and the
// placement the ad is shown for.
package com.unity3d.mediation;

public final class LevelPlayAdInfo {
    private final String adUnitId;
    private final String placementName;

    public LevelPlayAdInfo(String adUnitId, String placementName) {
        this.adUnitId = adUnitId;
        this.placementName = placementName;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public String getPlacementName() {
        return placementName;
    }
}
