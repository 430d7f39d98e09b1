package ads.ironsource;

import androidx.annotation.NonNull;

import com.cydavan.modules.ironsource.IronSourceAdService;
import com.cydavan.modules.AppLogger;
import com.unity3d.mediation.LevelPlay;
import com.unity3d.mediation.LevelPlayConfiguration;
import com.unity3d.mediation.LevelPlayInitError;
import com.unity3d.mediation.LevelPlayInitListener;
import com.unity3d.mediation.rewarded.LevelPlayRewardedAd;

import com.cydavan.modules.ironsource.IronSourceAdServiceHolder;

public final class IronSourceInitListener implements LevelPlayInitListener {
    public final IronSourceAdService service;
    public final String adUnitId;
    public final String userId;

    public IronSourceInitListener(IronSourceAdService service, String adUnitId, String userId) {
        this.service = service;
        this.adUnitId = adUnitId;
        this.userId = userId;
    }

    @Override
    public void onInitFailed(@NonNull LevelPlayInitError error) {
        AppLogger.getInstance().logError("onInitFailed! code = " + error.getErrorCode() + ", msg = " + error.getErrorMessage(),"IronSourceAdService.initAd");
        // The SDK's code and message are forwarded unchanged. No ad instance is created on
        // failure.
        service.sendInitFailed(error.getErrorCode(), error.getErrorMessage());
    }

    @Override
    public void onInitSuccess(LevelPlayConfiguration levelPlayConfiguration) {
        // A repeated init success reuses the existing ad. Only the first success creates one, for
        // adUnitId.
        if (service.rewardedAd == null) {
            // Create RewardedAd instance
            service.rewardedAd = new LevelPlayRewardedAd(adUnitId);
        }
        // Set up listeners and load the ad.
        service.rewardedAd.setListener(service);
        // The listener is attached before loadAd so load callbacks reach the service. The same
        // instance is then shared through IronSourceAdServiceHolder.
        service.rewardedAd.loadAd();

        // Set the rewarded ad for the ad provider
        IronSourceAdServiceHolder.rewardedAd = service.rewardedAd;

        // The user id is applied after the load request has been issued.
        LevelPlay.setDynamicUserId(userId);
    }
}
