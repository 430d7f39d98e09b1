// Stand-in for LevelPlay's rewarded ad (com.unity3d.mediation.rewarded.LevelPlayRewardedAd). No ad
// network is reached, so loadAd() finds no fill and no ad is ready, unless a test has first put an ad
// in with supplyTestAd(); a ready ad, once shown, is displayed, rewards its placement and closes.
// Callbacks arrive on the main thread, as with the real SDK.
package com.unity3d.mediation.rewarded;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.IronSource;
import com.unity3d.mediation.LevelPlayAdError;
import com.unity3d.mediation.LevelPlayAdInfo;

import java.util.ArrayDeque;
import java.util.Deque;

public final class LevelPlayRewardedAd {
    private static final int ERROR_NO_FILL = 509;
    private static final int ERROR_NOT_READY = 510;

    private static final Deque<LevelPlayReward> testAds = new ArrayDeque<>();

    private final String adUnitId;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private LevelPlayRewardedAdListener listener;
    private LevelPlayReward loadedReward;

    public LevelPlayRewardedAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /**
     * For tests: the next loadAd() of any rewarded ad finds this ad, which rewards placementName
     * with amount of rewardName.
     */
    public static void supplyTestAd(String placementName, String rewardName, int amount) {
        synchronized (testAds) {
            testAds.add(new LevelPlayReward(rewardName, amount));
        }
        IronSource.addRewardedVideoPlacement(placementName, rewardName, amount);
    }

    public static boolean isPlacementCapped(String placementName) {
        // No placement has a cap configured.
        return false;
    }

    public void setListener(LevelPlayRewardedAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        mainHandler.post(() -> {
            LevelPlayReward ad;
            synchronized (testAds) {
                ad = testAds.poll();
            }
            if (ad == null) {
                if (listener != null) {
                    listener.onAdLoadFailed(new LevelPlayAdError(ERROR_NO_FILL, "No fill for ad unit " + adUnitId));
                }
                return;
            }
            loadedReward = ad;
            if (listener != null) {
                listener.onAdLoaded(new LevelPlayAdInfo(null));
            }
        });
    }

    public boolean isAdReady() {
        return loadedReward != null;
    }

    public void showAd(Activity activity, String placementName) {
        final LevelPlayReward ad = loadedReward;
        loadedReward = null;
        mainHandler.post(() -> {
            LevelPlayAdInfo info = new LevelPlayAdInfo(placementName);
            if (listener == null) {
                return;
            }
            if (ad == null) {
                listener.onAdDisplayFailed(new LevelPlayAdError(ERROR_NOT_READY, "No ad ready to show"), info);
                return;
            }
            listener.onAdDisplayed(info);
            listener.onAdRewarded(ad, info);
            listener.onAdClosed(info);
        });
    }
}
