/*
 * Runs rewarded-video ads through a background service and turns the results into web view events.
 * The public methods send IronSourceAdService an intent whose "type" extra names the action.
 * Results come back as broadcasts on BROADCAST_ACTION to a receiver registered when the singleton
 * is built. receiveAdMessage dispatches on the same "type" extra to handlers, each of which packs
 * the extras into a map and calls DoubledownBridge.callWebView with a matching event name.
 * Failures while sending a request skip the service and raise the same failure events directly.
 */
package com.cydavan.modules.ironsource;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.cydavan.MainApplication;
import com.cydavan.modules.LogWrapper;
import app.bridge.DoubledownBridge;
import com.cydavan.modules.mobileconfig.MobileConfig;
import netutil.CommonUtils;

import java.util.HashMap;
import java.util.Map;

public class IronSourceManager {
    private static final String TAG = "IronSourceManager";
    public static final String BROADCAST_ACTION = "com.cydavan.action.ad";

    /**
     * Created lazily and without locking, so the first getInstance call should come from a single
     * thread, normally the main thread.
     */
    private static IronSourceManager instance;
    /**
     * Runs on the main thread. Any exception while dispatching, whatever the message type, is
     * reported to the web view as rewardedVideoAdInitFailed with error code 0.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                Log.d(TAG, "[AD] " + "IronSourceManager - receiver::onReceive");
                IronSourceManager.this.receiveAdMessage(intent);
            } catch (Exception e) {
                StringBuilder sb = new StringBuilder();
                sb.append("receiver::receiveAdMessage fail ");
                sb.append(e.toString());
                String message = sb.toString();
                Intent ironSourceError = new Intent();
                // These literal keys match IronSourceConstants.ERROR_CODE and ERROR_MESSAGE, which
                // rewardedVideoAdInitFailed reads.
                ironSourceError.putExtra("error_code", 0);
                ironSourceError.putExtra("error_message", message);
                rewardedVideoAdInitFailed(ironSourceError);
            }
        }
    };

    public static IronSourceManager getInstance() {
        if (instance == null) {
            instance = new IronSourceManager();
        }

        return instance;
    }

    public BroadcastReceiver getReceiver() {
        return receiver;
    }

    /**
     * Registration happens here, so the first getInstance call needs MainApplication.getActivity()
     * to return an activity; otherwise the constructor throws.
     */
    private IronSourceManager() {
        registerReceiver();
    }

    // 1. receive broadcast message from service
    private void registerReceiver() {
        Log.d(TAG, "[AD] " + "IronSourceManager - registerReceiver");
        IntentFilter filter = new IntentFilter(BROADCAST_ACTION);
        // From API 33 the platform overload accepts the export flag directly; older versions go
        // through ContextCompat. In both cases the receiver is not exported, so only this app's
        // own broadcasts reach it. It is registered on the application context so it is not tied
        // to one activity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            MainApplication.getActivity().getApplicationContext().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            ContextCompat.registerReceiver(MainApplication.getActivity().getApplicationContext(), receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }
    }

    // 2. Public Interface

    public void initAd(String uid, String udid) {
        Log.d(TAG, "[AD] " + "IronSourceManager - initAd");
        try {
            // Throws if the config, its options map, or the cast fails. The catch below turns that
            // into an init failure event.
            final String rewardAdUnitId = (String) MobileConfig.MobileConfigHolder.instance.configData.getIronSourceOptions().get(IronSourceConstants.REWARD_AD_UNIT_ID);

            // A blank ad unit id never reaches the service. The web view gets
            // rewardedVideoAdInitFailed with code 0 instead.
            if (CommonUtils.isBlank(rewardAdUnitId)) {
                String errorMessage = "reward Ad Unit id is null";
                LogWrapper.getInstance().sendAWSKinesisFireHoseForMonitoring(errorMessage, "IronSourceManager.initAd");

                Intent ironSourceError = new Intent();
                ironSourceError.putExtra(IronSourceConstants.ERROR_CODE, 0);
                ironSourceError.putExtra(IronSourceConstants.ERROR_MESSAGE, "initAd fail. reward Ad Unit Id is null");
                rewardedVideoAdInitFailed(ironSourceError);

            } else {
                Intent serviceIntent = new Intent(MainApplication.getActivity(), IronSourceAdService.class);
                serviceIntent.putExtra(IronSourceConstants.AD_ACTION_TYPE, "initAd");
                serviceIntent.putExtra("uid", uid);
                serviceIntent.putExtra("udid", udid);
                serviceIntent.putExtra(IronSourceConstants.REWARD_AD_UNIT_ID, rewardAdUnitId);

                MainApplication.getActivity().startService(serviceIntent);
            }

        } catch (Exception e) {
            LogWrapper.getInstance().sendAWSKinesisFireHoseForMonitoring(e.toString(), "IronSourceManager.initAd");

            Intent ironSourceError = new Intent();
            ironSourceError.putExtra(IronSourceConstants.ERROR_CODE, 0);
            ironSourceError.putExtra(IronSourceConstants.ERROR_MESSAGE, "initAd fail. " + e.toString());
            rewardedVideoAdInitFailed(ironSourceError);
        }
    }

    /**
     * Flattens the params into "key=value" pairs joined by commas, with an empty value for null.
     * For example, {coins=5, bonus=null} becomes "coins=5,bonus=". Pair order follows the map's
     * iteration order. A null map throws and is reported as rewardedVideoAdShowFailed.
     */
    public void showRewardedVideo(String placementName, Map<String, Object> reactServerParams) {
        Log.d(TAG, "[AD] " + "IronSourceManager - showRewardedVideo");
        try {
            StringBuilder serverParams = new StringBuilder();
            for (Map.Entry<String, Object> entry : reactServerParams.entrySet()) {
                if (serverParams.length() > 0) {
                    serverParams.append(",");
                }
                Object value = entry.getValue();
                serverParams.append(entry.getKey()).append("=").append(value == null ? "" : value.toString());
            }

            Intent serviceIntent = new Intent(MainApplication.getActivity(), IronSourceAdService.class);
            serviceIntent.putExtra(IronSourceConstants.AD_ACTION_TYPE, "showRewardedVideo");
            serviceIntent.putExtra(IronSourceConstants.PLACEMENT_NAME, placementName);
            serviceIntent.putExtra(IronSourceConstants.SERVER_PARAMS, serverParams.toString());

            MainApplication.getActivity().startService(serviceIntent);
        } catch (Exception e) {
            LogWrapper.getInstance().sendAWSKinesisFireHoseForMonitoring(e.toString(), "IronSourceManager.showRewardedVideo");

            Intent ironSourceError = new Intent();
            ironSourceError.putExtra(IronSourceConstants.ERROR_CODE, 0);
            ironSourceError.putExtra(IronSourceConstants.ERROR_MESSAGE, "showRewardedVideo fail. " + e.toString());
            rewardedVideoAdShowFailed(ironSourceError);
        }
    }

    /**
     * The answer arrives later as a "hasRewardedVideo" broadcast. If the service cannot be
     * started, false is reported at once through the same event.
     */
    public void queryHasRewardedVideo() {
        Log.d(TAG, "[AD] " + "IronSourceManager - queryHasRewardedVideo");
        try {
            Intent serviceIntent = new Intent(MainApplication.getActivity(), IronSourceAdService.class);
            serviceIntent.putExtra(IronSourceConstants.AD_ACTION_TYPE, "hasRewardedVideo");

            MainApplication.getActivity().startService(serviceIntent);
        } catch (Exception e) {
            LogWrapper.getInstance().sendAWSKinesisFireHoseForMonitoring(e.toString(), "IronSourceManager.queryHasRewardedVideo");

            Intent ironSourceError = new Intent();
            ironSourceError.putExtra(IronSourceConstants.HAS_REWARDED_VIDEO, false);
            hasRewardedVideo(ironSourceError);
        }
    }

    // 3. Event Process

    void receiveAdMessage(Intent intent) {
        Log.d(TAG, "[AD] " + "IronSourceManager - receiveAdMessage");
        // A missing type becomes an empty string, which, like any unknown type, matches no case
        // and is ignored.
        String type = intent.getStringExtra(IronSourceConstants.AD_ACTION_TYPE) == null ? "" : intent.getStringExtra(IronSourceConstants.AD_ACTION_TYPE);
        switch (type ) {
            case "rewardedVideoAdInitFailed":
                rewardedVideoAdInitFailed(intent);
                break;
            case "rewardedVideoAdShowFailed":
                rewardedVideoAdShowFailed(intent);
                break;
            case "rewardedVideoAdClicked":
                rewardedVideoAdClicked(intent);
                break;
            case "rewardedVideoAdRewarded":
                rewardedVideoAdRewarded(intent);
                break;
            case "notifyRewardedVideoAvailability":
                notifyRewardedVideoAvailability(intent);
                break;
            case "hasRewardedVideo":
                hasRewardedVideo(intent);
                break;
        }
    }

    /**
     * Missing extras fall back to an empty placement, an empty reward name and an amount of 0. The
     * event is sent even if reading fails. Errors here go to Crashlytics, unlike the other
     * handlers, which use the monitoring stream.
     */
    private void rewardedVideoAdRewarded(Intent intent) {
        Log.d(TAG, "[AD] " + "IronSourceManager - rewardedVideoAdRewarded");
        String placementName = "";
        String rewardName = "";
        int rewardAmount = 0;

        try {
            Bundle extra = intent.getExtras();
            if (extra != null) {
                placementName = extra.getString(IronSourceConstants.PLACEMENT_NAME, "");
                rewardName = extra.getString(IronSourceConstants.REWARD_NAME, "");
                rewardAmount = extra.getInt(IronSourceConstants.REWARD_AMOUNT, 0);
            }
        } catch (Exception e) {
            LogWrapper.getInstance().sendCrashlytics(e);
        }

        // send Message to React Native
        Map<String, Object> map = new HashMap<>();
        map.put(IronSourceConstants.PLACEMENT_NAME, placementName);
        map.put(IronSourceConstants.REWARD_NAME, rewardName);
        map.put(IronSourceConstants.REWARD_AMOUNT, rewardAmount);
        DoubledownBridge.getInstance().callWebView(map, "rewardedVideoAdRewarded");
    }

    private void rewardedVideoAdShowFailed(Intent intent) {
        Log.d(TAG, "[AD] " + "IronSourceManager - rewardedVideoAdShowFailed");
        // These defaults remain only if reading throws. If the intent simply lacks the message
        // extra, getStringExtra returns null and replaces the default text.
        int errorCode = -1;
        String errorMessage = "ironSourceError is NULL";
        try {
            errorCode = intent.getIntExtra(IronSourceConstants.ERROR_CODE, -1);
            errorMessage = intent.getStringExtra(IronSourceConstants.ERROR_MESSAGE);
        } catch (Exception e) {
            errorMessage += " / rewardedVideoAdShowFailed method error : " + e.toString();
        } finally {
            LogWrapper.getInstance().sendAWSKinesisFireHoseForMonitoring(errorMessage, "IronSourceManager.rewardedVideoAdShowFailed");
            Map<String, Object> map = new HashMap<>();
            map.put(IronSourceConstants.ERROR_CODE, errorCode);
            map.put(IronSourceConstants.ERROR_MESSAGE, errorMessage);
            DoubledownBridge.getInstance().callWebView(map, "rewardedVideoAdShowFailed");
        }
    }

    /**
     * Package-private and shared by three paths: service broadcasts, local failures in initAd, and
     * dispatch errors caught in the receiver. Error code -1 means the intent carried no code.
     */
    void rewardedVideoAdInitFailed(Intent intent) {
        Log.d(TAG, "[AD] " + "IronSourceManager - rewardedVideoAdInitFailed");
        int errorCode = -1;
        String errorMessage = "ironSourceError is NULL";
        try {
            errorCode = intent.getIntExtra(IronSourceConstants.ERROR_CODE, -1);
            errorMessage = intent.getStringExtra(IronSourceConstants.ERROR_MESSAGE);
        } catch (Exception e) {
            errorMessage += " / rewardedVideoAdInitFailed method error : " + e.toString();
        } finally {

            LogWrapper.getInstance().sendAWSKinesisFireHoseForMonitoring(errorMessage, "IronSourceManager.rewardedVideoAdInitFailed");

            // send Message to React Native
            Map<String, Object> map = new HashMap<>();
            map.put(IronSourceConstants.ERROR_CODE, errorCode);
            map.put(IronSourceConstants.ERROR_MESSAGE, errorMessage);
            DoubledownBridge.getInstance().callWebView(map, "rewardedVideoAdInitFailed");
        }
    }

    /**
     * Reads the same fields as the rewarded handler but reports read errors to the monitoring
     * stream. The web view gets zeros or empty strings for anything missing.
     */
    private void rewardedVideoAdClicked(Intent intent) {
        Log.d(TAG, "[AD] " + "IronSourceManager - rewardedVideoAdClicked");
        String placementName = "";
        String rewardName = "";
        int rewardAmount = 0;

        try {
            Bundle extra = intent.getExtras();
            if (extra != null) {
                placementName = extra.getString(IronSourceConstants.PLACEMENT_NAME, "");
                rewardName = extra.getString(IronSourceConstants.REWARD_NAME, "");
                rewardAmount = extra.getInt(IronSourceConstants.REWARD_AMOUNT, 0);
            }
        } catch (Exception e) {
            LogWrapper.getInstance().sendAWSKinesisFireHoseForMonitoring(e.toString(), "IronSourceManager.rewardedVideoAdClicked");
        }

        // send Message to React Native
        Map<String, Object> map = new HashMap<>();
        map.put(IronSourceConstants.PLACEMENT_NAME, placementName);
        map.put(IronSourceConstants.REWARD_NAME, rewardName);
        map.put(IronSourceConstants.REWARD_AMOUNT, rewardAmount);
        DoubledownBridge.getInstance().callWebView(map, "rewardedVideoAdClicked");
    }

    /**
     * Sent when the service pushes an availability change. A missing flag is reported as false.
     */
    private void notifyRewardedVideoAvailability(Intent intent) {
        Log.d(TAG, "[AD] " + "IronSourceManager - notifyRewardedVideoAvailability");
        boolean hasRewardedVideo = false;
        try {
            hasRewardedVideo = intent.getBooleanExtra(IronSourceConstants.HAS_REWARDED_VIDEO, false);
        } catch (Exception e) {
            LogWrapper.getInstance().sendAWSKinesisFireHoseForMonitoring(e.toString(), "IronSourceManager.notifyRewardedVideoAvailability");
        } finally {

            // send Message to React Native
            Map<String, Object> map = new HashMap<>();
            map.put(IronSourceConstants.HAS_REWARDED_VIDEO, hasRewardedVideo);
            DoubledownBridge.getInstance().callWebView(map, "notifyRewardedVideoAvailability");
        }
    }

    /**
     * Public because queryHasRewardedVideo also calls it directly with a synthetic false result.
     * Apart from the event name, it behaves like notifyRewardedVideoAvailability, which lets the
     * web view tell a queried answer from a pushed change.
     */
    public void hasRewardedVideo(Intent intent) {
        Log.d(TAG, "[AD] " + "IronSourceManager - hasRewardedVideo");
        boolean hasRewardedVideo = false;
        try {
            hasRewardedVideo = intent.getBooleanExtra(IronSourceConstants.HAS_REWARDED_VIDEO, false);
        } catch (Exception e) {
            LogWrapper.getInstance().sendAWSKinesisFireHoseForMonitoring(e.toString(), "IronSourceManager.hasRewardedVideo");
        } finally {

            // send Message to React Native
            Map<String, Object> map = new HashMap<>();
            map.put(IronSourceConstants.HAS_REWARDED_VIDEO, hasRewardedVideo);
            DoubledownBridge.getInstance().callWebView(map, "hasRewardedVideo");
        }
    }
}
