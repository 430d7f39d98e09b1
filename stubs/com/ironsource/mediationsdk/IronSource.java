// Stand-in for ironSource's static API (com.ironsource.mediationsdk.IronSource): the rewarded-video
// placements known to this process (those of ads a test supplied), and the activity lifecycle the SDK
// is told about.
package com.ironsource.mediationsdk;

import android.app.Activity;

import com.ironsource.mediationsdk.model.Placement;

import java.util.HashMap;
import java.util.Map;

public final class IronSource {
    private static final Map<String, Placement> rewardedVideoPlacements = new HashMap<>();
    private static Activity resumedActivity;

    private IronSource() {
    }

    public static synchronized void addRewardedVideoPlacement(String placementName, String rewardName, int rewardAmount) {
        rewardedVideoPlacements.put(placementName, new Placement(placementName, rewardName, rewardAmount));
    }

    public static synchronized Placement getRewardedVideoPlacementInfo(String placementName) {
        return rewardedVideoPlacements.get(placementName);
    }

    public static synchronized void onResume(Activity activity) {
        resumedActivity = activity;
    }

    public static synchronized void onPause(Activity activity) {
        if (resumedActivity == activity) {
            resumedActivity = null;
        }
    }
}
