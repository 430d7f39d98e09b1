/*
 * Holds the current and previous connected flags, and each update shifts the current value into
 * the previous one.
 */
package com.cydavan.modules.network;

import android.net.NetworkInfo;

public class NetworkState {
    public boolean isConnected = false;
    public boolean wasConnected = false;

    public boolean getIsConnected() {
        return isConnected;
    }

    public boolean getWasConnected() {
        return wasConnected;
    }

    public void update(NetworkInfo info)
    {
        wasConnected = isConnected;
        isConnected = isNetworkAvailable(info);
    }

    private boolean isNetworkAvailable(NetworkInfo info) {
        // A null NetworkInfo, meaning there is no active network, counts as disconnected.
        return (info != null && info.isConnected());
    }
}
