// Stand-in for the Facebook SDK's com.facebook.AccessTokenTracker: tracks from construction until
// stopTracking and hears every change of the current AccessToken on the main thread.
package com.facebook;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

public abstract class AccessTokenTracker {
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AccessToken oldToken = intent.getParcelableExtra(AccessToken.EXTRA_OLD_ACCESS_TOKEN);
            AccessToken newToken = intent.getParcelableExtra(AccessToken.EXTRA_NEW_ACCESS_TOKEN);
            onCurrentAccessTokenChanged(oldToken, newToken);
        }
    };
    private boolean tracking = false;

    public AccessTokenTracker() {
        startTracking();
    }

    protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken);

    public void startTracking() {
        if (tracking) {
            return;
        }
        Context context = FacebookSdk.getApplicationContext();
        IntentFilter filter = new IntentFilter(AccessToken.ACTION_CURRENT_ACCESS_TOKEN_CHANGED);
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
        tracking = true;
    }

    public void stopTracking() {
        if (!tracking) {
            return;
        }
        FacebookSdk.getApplicationContext().unregisterReceiver(receiver);
        tracking = false;
    }

    public boolean isTracking() {
        return tracking;
    }
}
