// Stand-in for LevelPlay's ad description (com.unity3d.mediation.LevelPlayAdInfo): the placement the ad
// is shown for.
package com.unity3d.mediation;

public final class LevelPlayAdInfo {
    private final String placementName;

    public LevelPlayAdInfo(String placementName) {
        this.placementName = placementName;
    }

    public String getPlacementName() {
        return placementName;
    }
}
