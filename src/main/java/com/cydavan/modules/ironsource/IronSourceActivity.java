/*
 * A full-screen host activity with no close animation, used to show a rewarded ad. On resume it
 * reads a "placementName" extra. If the ad in IronSourceAdServiceHolder is ready and not capped,
 * it shows the ad here; otherwise it broadcasts a show failure and finishes. While started it
 * listens for "com.cydavan.action.ad" broadcasts and finishes when the ad closes.
 */
package com.cydavan.modules.ironsource;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.cydavan.R;
import com.ironsource.mediationsdk.IronSource;
import com.unity3d.mediation.rewarded.LevelPlayRewardedAd;

public class IronSourceActivity extends Activity {
    /**
     * Pairs registration in onStart with unregistration in onStop. Unregistering a receiver that
     * is not registered would throw IllegalArgumentException.
     */
    public boolean receiverRegistered = false;
    /**
     * Set once the placement has been handled, so the next resume without a placement, such as the
     * one after the ad, finishes the activity.
     */
    public boolean pendingFinish = false;
    public final ClosedReceiver closeReceiver = new ClosedReceiver();

    @Override
    public void finish() {
        super.finish();
        // Passing 0, 0 removes the closing animation, so the host screen disappears at once.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View decorView = getWindow().getDecorView();
        // Hides the status and navigation bars in sticky immersive mode, so the host screen covers
        // the whole display.
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        setContentView(R.layout.ironsource_activity);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pause and resume are forwarded to the IronSource SDK in step with the activity.
        IronSource.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        IronSource.onResume(this);
        try {
            String placementName = getIntent().getStringExtra("placementName");
            if (placementName != null) {
                LevelPlayRewardedAd rewardedAdHolder = IronSourceAdServiceHolder.rewardedAd;
                // Checks the static holder, not the service's rewardedAd field. The failure branch
                // runs if the holder was never set.
                if(rewardedAdHolder != null && rewardedAdHolder.isAdReady() && !LevelPlayRewardedAd.isPlacementCapped(placementName)) {
                    IronSourceAdServiceHolder.rewardedAd.showAd(this, placementName);
                } else {
                    // Reported with the event the service sends when the ad is not ready.
                    Intent failed = new Intent("com.cydavan.action.ad");
                    failed.setPackage(getPackageName());
                    failed.putExtra("type", "rewardedVideoAdShowFailed");
                    failed.putExtra("error_message", "RewardedAd not ready");
                    failed.putExtra("error_code", -1);
                    sendBroadcast(failed);
                    finish();
                }
                // Removing the extra keeps the ad from being shown again when the activity resumes
                // after it. That resume takes the pendingFinish branch instead.
                getIntent().removeExtra("placementName");
                // When no ad was shown the activity finishes at once. Otherwise it stays open until
                // the next resume or a close broadcast.
                pendingFinish = true;
            } else if (pendingFinish) {
                finish();
            }
        } catch (Exception e) {
            e.toString();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!receiverRegistered) {
            IntentFilter filter = new IntentFilter("com.cydavan.action.ad");
            // On Android 13 and later the platform call takes the flag directly; older versions go
            // through ContextCompat. In both cases the receiver is registered as not exported to
            // other apps.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(closeReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                ContextCompat.registerReceiver(this, closeReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
            }
            receiverRegistered = true;
        }
    }

    @Override
    public void onStop() {
        // While the activity is stopped, close broadcasts are not received here. The next onStart
        // registers the receiver again.
        if (receiverRegistered) {
            unregisterReceiver(closeReceiver);
            receiverRegistered = false;
        }
        super.onStop();
    }

    final class ClosedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String type = intent.getStringExtra("type");
            // Matches the type string the service sends from onAdClosed. All other ad events are
            // ignored here.
            if ("rewardVideoAdClosed".equals(type)) {
                IronSourceActivity.this.finish();
            }
        }
    }
}
