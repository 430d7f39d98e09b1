/*
 * Holds one static LevelPlay rewarded ad that is stored through bind. The ad is shown only when it
 * is set, ready, and its placement is not capped; otherwise showRewardedAd silently does nothing.
 */
package com.cydavan.modules.ironsource;

import android.app.Activity;
import android.util.Log;

import com.unity3d.mediation.rewarded.LevelPlayRewardedAd;

public class IronSourceAdServiceHolder {
    public static LevelPlayRewardedAd rewardedAd;

    static void bind(LevelPlayRewardedAd rewardedAd) {
        IronSourceAdServiceHolder.rewardedAd = rewardedAd;
    }

    public static void showRewardedAd(Activity activity, String placementName) {
        if (rewardedAd != null && rewardedAd.isAdReady()) {
            if (!LevelPlayRewardedAd.isPlacementCapped(placementName)) {
                Log.d("IronSourceAdServiceHolder", "[AD] " + "IronSourceAdServiceHolder - showRewardedAd");
                rewardedAd.showAd(activity, placementName);
            }
        }
    }
}
