/*
 * Listens for connectivity broadcasts, records each result in a NetworkState, and tells the bridge
 * to show or clear the connection-failure state. Each broadcast first shifts the previous
 * connected flag and then stores the new one, so the two flags describe the latest transition. A
 * drop from online waits 3 seconds and checks again before marking failure. Coming back online
 * clears the failure only once the web view's lobby has loaded.
 */
package com.cydavan.modules.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.util.Log;

import app.bridge.DoubledownBridge;

public class NetworkChangeReceiver extends BroadcastReceiver {
    public static final String TAG = "NetworkChangeReceiver";
    public static final String CONNECTIVITY_CHANGE = "android.net.conn.CONNECTIVITY_CHANGE";
    /**
     * Kept per receiver instance, so transitions are tracked only across broadcasts delivered to
     * this same object.
     */
    public NetworkState networkState = new NetworkState();

    @Override
    public void onReceive(final Context context, final Intent intent) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();

        // Must run before the two reads below: it moves the old connected flag into wasConnected
        // and then stores the new one.
        networkState.update(info);
        boolean isOnlineNow = networkState.getIsConnected();
        boolean wasOnLine = networkState.getWasConnected();
        // No page is up before the web view is built: the lobby is not in then.
        boolean isLobbyIn = DoubledownBridge.getInstance().webviewMessageHandler != null
                && DoubledownBridge.getInstance().webviewMessageHandler.lobbyLoaded;

        if (isOnlineNow) {
            // If the previous connection status was the same as the current
            // connection status, we do not have to process anything.
            if (!wasOnLine && isLobbyIn) {
                // Only an offline-to-online change with the lobby loaded clears the failure; if
                // the lobby is not loaded yet, this broadcast changes nothing on screen.
                DoubledownBridge.getInstance().hideConnectionFail();
            }
        } else { // offline.
            if(wasOnLine) {
                try {
                    // new Handler() binds to the looper of the thread running onReceive and throws
                    // if that thread has none, which the catch logs.
                    Handler handler = new Handler();
                    handler.postDelayed(
                            () -> {
                                // Reads the shared state when the delay ends, so a reconnect
                                // broadcast that arrives within the 3000 ms prevents the failure
                                // mark.
                                if (!networkState.getIsConnected()) {
                                    DoubledownBridge.getInstance().markConnectionFailed();
                                }
                            }, 3000L);
                } catch (Exception e) {
                    Log.d(TAG, e.toString());
                }
            } else {
                // Offline after offline marks failure at once. The very first broadcast also lands
                // here, because both flags start false.
                DoubledownBridge.getInstance().markConnectionFailed();
            }
        }
    }
}
