/*
 * Commands arrive as service-start intents with a "type" extra. "initAd" sets privacy metadata and
 * starts LevelPlay init, "hasRewardedVideo" answers with readiness, and "showRewardedVideo"
 * launches IronSourceActivity. The listener callbacks for load, click, reward, display failure and
 * close become broadcasts, with the event name in "type". Readiness here uses the rewardedAd
 * field, while IronSourceActivity checks IronSourceAdServiceHolder.rewardedAd, so both must hold a
 * ready ad for a show to go through.
 */
package com.cydavan.modules.ironsource;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.NonNull;

import com.cydavan.R;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.model.Placement;
import com.unity3d.mediation.LevelPlay;
import com.unity3d.mediation.LevelPlayAdError;
import com.unity3d.mediation.LevelPlayAdInfo;
import com.unity3d.mediation.LevelPlayInitRequest;
import com.unity3d.mediation.rewarded.LevelPlayReward;
import com.unity3d.mediation.rewarded.LevelPlayRewardedAd;
import com.unity3d.mediation.rewarded.LevelPlayRewardedAdListener;

import java.util.Arrays;

import ads.ironsource.IronSourceInitListener;

/**
 * A started service that drives LevelPlay rewarded ads and reports every outcome as a
 * "com.cydavan.action.ad" broadcast.
 */
public class IronSourceAdService extends Service implements LevelPlayRewardedAdListener {

    /**
     * Code 0 marks failures caught as exceptions, and -1 marks the not-ready case. SDK display
     * errors carry the SDK's own code.
     */
    private static final int defaultErrorCode = 0;

    public Intent createBroadcastIntent() {
        Intent intent = new Intent("com.cydavan.action.ad");
        // setPackage keeps every event broadcast inside this app.
        intent.setPackage(getPackageName());
        return intent;
    }

    /**
     * Both failure senders use the same error_message and error_code extras and differ only in
     * type, so receivers tell init failures from show failures by type.
     */
    public void sendInitFailed(int errorCode, String message) {
        Intent intent = createBroadcastIntent();
        intent.putExtra("type", "rewardedVideoAdInitFailed");
        intent.putExtra("error_message", message);
        intent.putExtra("error_code", errorCode);
        sendBroadcast(intent);
    }

    public void sendShowFailed(int errorCode, String message) {
        Intent intent = createBroadcastIntent();
        intent.putExtra("type", "rewardedVideoAdShowFailed");
        intent.putExtra("error_message", message);
        intent.putExtra("error_code", errorCode);
        sendBroadcast(intent);
    }

    /**
     * Never assigned in this class. While it is null, hasRewardedVideo answers false and
     * showRewardedVideo sends a -1 not-ready failure.
     */
    public LevelPlayRewardedAd rewardedAd = null;

    @Override
    public IBinder onBind(Intent intent) {
        // This is a started service; returning null refuses binding.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or a missing type returns START_NOT_STICKY. Any type, known or unknown,
        // returns START_STICKY.
        if (intent != null) {
            String action = intent.getStringExtra("type");
            if (action != null) {
                switch (action) {
                    case "hasRewardedVideo":
                        try {
                            boolean isAdReady = rewardedAd != null && rewardedAd.isAdReady();
                            Intent hasBroadcastIntent = createBroadcastIntent();
                            hasBroadcastIntent.putExtra("type", "hasRewardedVideo");
                            hasBroadcastIntent.putExtra("hasRewardedVideo", isAdReady);
                            sendBroadcast(hasBroadcastIntent);
                        } catch (Exception e) {
                            sendInitFailed(defaultErrorCode, "IronSourceAdService.hasRewardedVideo " + e.toString());
                        }
                        break;

                    case "initAd":
                        try {
                            // Both metadata values are set, as strings, before LevelPlay.init
                            // runs.
                            LevelPlay.setMetaData("do_not_sell", "true");
                            LevelPlay.setMetaData("is_child_directed", "false");

                            String rewardAdUnitId = intent.getStringExtra("rewardAdUnitId");
                            String userId = intent.getStringExtra("uid");

                            // The app key comes from the ironsource_app_key string resource. The
                            // intent's ad unit id and uid go to IronSourceInitListener together
                            // with this service.
                            LevelPlayInitRequest initRequest = new LevelPlayInitRequest.Builder(getString(R.string.ironsource_app_key))
                                    .withUserId(userId)
                                    .build();

                            LevelPlay.init(getApplicationContext(), initRequest, new IronSourceInitListener(this, rewardAdUnitId, userId));
                        } catch (Exception e) {
                            sendInitFailed(defaultErrorCode, "IronSourceAdService.initAd " + e);
                        }
                        break;

                    case "showRewardedVideo":
                        try {
                            if (rewardedAd != null && rewardedAd.isAdReady()) {
                                String placementName = intent.getStringExtra("placementName");
                                String params = intent.getStringExtra("serverParams");
                                // serverParams is split on commas; for example "a=1,b=2" becomes
                                // the list ["a=1", "b=2"]. When the extra is missing, no metadata
                                // is set.
                                if (params != null) {
                                    LevelPlay.setMetaData("LevelPlay_Rewarded_Server_Params", Arrays.asList(params.split(",")));
                                }
                                Intent adIntent = new Intent(IronSourceAdService.this, IronSourceActivity.class);
                                // A Service has no activity task of its own, so starting an
                                // activity from it needs FLAG_ACTIVITY_NEW_TASK.
                                adIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                adIntent.putExtra("placementName", placementName);
                                startActivity(adIntent);
                            } else {
                                sendShowFailed(-1,"RewardedAd not ready");
                            }
                        } catch (Exception e) {
                            sendShowFailed(defaultErrorCode, "IronSourceAdService.showRewardedVideo " + e);
                        }
                        break;
                }
                return START_STICKY;
            }
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onAdLoaded(@NonNull LevelPlayAdInfo levelPlayAdInfo) {
        try {
            Intent intent = createBroadcastIntent();
            // Load success and load failure share the notifyRewardedVideoAvailability type and
            // differ only in the hasRewardedVideo extra.
            intent.putExtra("type", "notifyRewardedVideoAvailability");
            intent.putExtra("hasRewardedVideo", true);
            sendBroadcast(intent);
        } catch (Exception e) {
            sendInitFailed(defaultErrorCode, "IronSourceAdService.onAdLoaded " + e.toString());
        }
    }

    @Override
    public void onAdLoadFailed(@NonNull LevelPlayAdError levelPlayAdError) {
        try {
            Intent intent = createBroadcastIntent();
            intent.putExtra("type", "notifyRewardedVideoAvailability");
            intent.putExtra("hasRewardedVideo", false);
            sendBroadcast(intent);
        } catch (Exception e) {
            sendInitFailed(defaultErrorCode, "IronSourceAdService.onAdLoadFailed " + e.toString());
        }
    }

    @Override
    public void onAdDisplayed(@NonNull LevelPlayAdInfo levelPlayAdInfo) {

    }

    @Override
    public void onAdDisplayFailed(@NonNull LevelPlayAdError levelPlayAdError, @NonNull LevelPlayAdInfo levelPlayAdInfo) {
        try {
            String s = "IronSourceAdService.onAdDisplayFailed " + levelPlayAdError.getErrorMessage();
            // Passes the SDK's error code through, so receivers can tell SDK display errors from
            // the 0 and -1 codes.
            sendShowFailed(levelPlayAdError.getErrorCode(), s);
        } catch (Exception e) {
            sendShowFailed(defaultErrorCode, "IronSourceAdService.onAdRewarded " + e.toString());
        }
    }

    @Override
    public void onAdClicked(@NonNull LevelPlayAdInfo levelPlayAdInfo) {
        try {
            Intent intent = createBroadcastIntent();
            intent.putExtra("type", "rewardedVideoAdClicked");

            String placementName = levelPlayAdInfo.getPlacementName();
            intent.putExtra("placementName", placementName);

            // Reward name and amount are added only when IronSource has placement info. Otherwise
            // the click broadcast carries just the placement name.
            Placement placement = IronSource.getRewardedVideoPlacementInfo(placementName);
            if(placement != null) {
                String rewardName = placement.getRewardName();
                int rewardAmount = placement.getRewardAmount();
                intent.putExtra("rewardName", rewardName);
                intent.putExtra("rewardAmount", rewardAmount);
            }

            sendBroadcast(intent);
        } catch (Exception e) {
            sendShowFailed(defaultErrorCode, "IronSourceAdService.onAdClicked " + e.toString());
        }
    }

    @Override
    public void onAdRewarded(@NonNull LevelPlayReward levelPlayReward, @NonNull LevelPlayAdInfo levelPlayAdInfo) {
        try {
            Intent intent = createBroadcastIntent();
            intent.putExtra("type", "rewardedVideoAdRewarded");
            intent.putExtra("placementName", levelPlayAdInfo.getPlacementName());
            intent.putExtra("rewardName", levelPlayReward.getName());
            // The reward here comes from the LevelPlayReward itself, not from the placement lookup
            // used for clicks.
            intent.putExtra("rewardAmount", levelPlayReward.getAmount());
            sendBroadcast(intent);
        } catch (Exception e) {
            sendShowFailed(defaultErrorCode, "IronSourceAdService.onAdRewarded " + e.toString());
        }
    }

    @Override
    public void onAdClosed(@NonNull LevelPlayAdInfo levelPlayAdInfo) {
        Intent intent = createBroadcastIntent();
        // IronSourceActivity finishes itself on exactly this type string, so the two spellings
        // must stay the same.
        intent.putExtra("type", "rewardVideoAdClosed");
        sendBroadcast(intent);
    }

    @Override
    public void onAdInfoChanged(@NonNull LevelPlayAdInfo levelPlayAdInfo) {

    }
}
