/*
 * Turns ad event broadcasts into WebView bridge calls, each a HashMap of parameters plus an event
 * name. The constructor registers an AdMessageReceiver on the application context, and that
 * receiver hands every intent to dispatch. dispatch switches on the "type" extra and either builds
 * the payload inline or delegates to a handle method. queryHasRewardedVideo asks
 * IronSourceAdService for availability and does not return the answer itself. Extras are read
 * inside try blocks, so a failed read still ends in a bridge call built from default values.
 */
package ads.ironsource;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import com.cydavan.MainApplication;
import com.cydavan.modules.ironsource.IronSourceAdService;
import com.cydavan.modules.AppLogger;

import androidx.core.content.ContextCompat;

import java.util.HashMap;

import app.bridge.DoubledownBridge;

/**
 * Turns ad broadcasts into WebView bridge calls. Each new instance registers one more receiver on
 * the application context.
 */
public final class AdMessageDispatcher {
    public static AdMessageDispatcher instance = null;

    /**
     * MainApplication.getActivity() must return a live activity when this runs, because both
     * registration branches take the application context from it.
     */
    public AdMessageDispatcher() {
        AdMessageReceiver receiver = new AdMessageReceiver();
        // Only broadcasts with this action reach the receiver. Both registration paths pass
        // RECEIVER_NOT_EXPORTED. From Android 13 the platform call takes that flag directly; older
        // versions go through ContextCompat.
        IntentFilter intentFilter = new IntentFilter("com.cydavan.action.ad");

        // Android 13 버전 이슈
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            MainApplication.getActivity().getApplicationContext().registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        else
            ContextCompat.registerReceiver(MainApplication.getActivity().getApplicationContext(), receiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Shared by dispatch, for the service's reply, and by queryHasRewardedVideo's fallback. It
     * reports false when the extra is absent or reading it throws, so the page always gets a
     * boolean under the event "hasRewardedVideo".
     */
    public static void handleHasRewardedVideo(Intent intent) {
        boolean hasRewardedVideo = false;
        try {
            hasRewardedVideo = intent.getBooleanExtra("hasRewardedVideo", false);
        } catch (Exception e) {
            AppLogger.getInstance().logError(e.toString(), "IronSourceManager.hasRewardedVideo");
        }

        HashMap<String, Object> params = new HashMap<>();
        params.put("hasRewardedVideo", hasRewardedVideo);                                   // 동영상 받을 수 있는가? -> 광고 가능 여부
        DoubledownBridge.getInstance().callWebView(params, "hasRewardedVideo");
    }

    /**
     * Only starts the service. If starting it throws, the catch sends false to the page straight
     * away, so a hasRewardedVideo call still happens.
     */
    public static void queryHasRewardedVideo() {
        try {
            // An explicit intent aimed at the service class, whose "type" value matches the first
            // case key in dispatch.
            Intent intent = new Intent(MainApplication.getActivity(), IronSourceAdService.class);
            intent.putExtra("type", "hasRewardedVideo");
            MainApplication.getActivity().startService(intent);
        } catch (Exception e) {
            AppLogger.getInstance().logError(e.toString(), "IronSourceManager.queryHasRewardedVideo");
            // Builds an empty intent holding only a false extra and passes it through the same
            // handler, so the fallback payload has exactly the shape of a real reply.
            Intent intent = new Intent();
            intent.putExtra("hasRewardedVideo", false);
            handleHasRewardedVideo(intent);
        }
    }

    public static void dispatch(Intent intent) {
        // A switch on a null String throws NullPointerException, so a missing type is turned into
        // "". That value matches no case, so the intent is dropped without any bridge call.
        String ad_type = (intent.getStringExtra("type") == null) ? "" : intent.getStringExtra("type");

        switch (ad_type) {
            case "hasRewardedVideo":
                handleHasRewardedVideo(intent);
                break;

            case "rewardedVideoAdInitFailed":
                handleRewardedVideoInitFailed(intent);
                break;

            case "rewardedVideoAdShowFailed":
                handleRewardedVideoShowFailed(intent);
                break;

            case "rewardedVideoAdRewarded":
                // Defaults are sent when the bundle or a key is missing. For example, extras
                // placementName "main" and rewardAmount 3 with no rewardName give
                // {placementName:"main", rewardName:"", rewardAmount:3}. Bundle.getInt also falls
                // back to 0 if the value was stored as another type.
                String placementName = "";
                String rewardName = "";
                int rewardAmount = 0;

                try {
                    Bundle bundle = intent.getExtras();
                    if (bundle != null) {
                        placementName = bundle.getString("placementName", "");
                        rewardName = bundle.getString("rewardName", "");
                        rewardAmount = bundle.getInt("rewardAmount", 0);
                    }
                } catch (Exception e) {
                    AppLogger.getInstance().logException(e);
                }

                HashMap<String, Object> params2 = new HashMap<>();
                params2.put("placementName", placementName);                                        // 여러 광고 ID를 분류하기 위함
                params2.put("rewardName", rewardName);                                              // 광고 보상 종류 ex) "item"
                params2.put("rewardAmount", rewardAmount);                                          // 광고 보상 개수 ex) 3 --> 아이템 3개
                DoubledownBridge.getInstance().callWebView(params2, "rewardedVideoAdRewarded");
                break;

            // Reads the same three keys with the same defaults as the rewarded case, but sends
            // them under the event "rewardedVideoAdClicked".
            case "rewardedVideoAdClicked":
                String placementName2 = "";
                String rewardName2 = "";
                int rewardAmount2 = 0;

                try {
                    Bundle bundle = intent.getExtras();
                    if (bundle != null) {
                        placementName2 = bundle.getString("placementName", "");
                        rewardName2 = bundle.getString("rewardName", "");
                        rewardAmount2 = bundle.getInt("rewardAmount", 0);
                    }
                } catch (Exception e) {
                    AppLogger.getInstance().logError(e.toString(), "IronSourceManager.rewardedVideoAdClicked");
                }

                HashMap<String, Object> params3 = new HashMap<>();
                params3.put("placementName", placementName2);                                        // 여러 광고 ID를 분류하기 위함
                params3.put("rewardName", rewardName2);                                              // 광고 보상 종류 ex) "item"
                params3.put("rewardAmount", rewardAmount2);                                          // 광고 보상 개수 ex) 3 --> 아이템 3개

                DoubledownBridge.getInstance().callWebView(params3, "rewardedVideoAdClicked");
                break;

            // Carries the same payload as the hasRewardedVideo reply. The page can tell the two
            // apart only by the event name.
            case "notifyRewardedVideoAvailability":
                boolean hasRewardedVideo = false;
                try {
                    hasRewardedVideo = intent.getBooleanExtra("hasRewardedVideo", false);
                } catch (Exception e) {
                    AppLogger.getInstance().logError(e.toString(), "IronSourceManager.notifyRewardedVideoAvailability");
                }

                HashMap<String, Object> params4 = new HashMap<>();
                params4.put("hasRewardedVideo", hasRewardedVideo);
                DoubledownBridge.getInstance().callWebView(params4, "notifyRewardedVideoAvailability");
                break;
        }
    }

    /**
     * error_code stays -1 when the extra is absent. The message sent is whatever getStringExtra
     * returns (null if absent) or, if reading throws, the text composed in the catch.
     * AdMessageReceiver also calls this for its own failures, passing code 0.
     */
    public static void handleRewardedVideoInitFailed(Intent intent) {
        int error_code = -1;
        String error_message = "ironSourceError is NULL";
        try {
            error_code = intent.getIntExtra("error_code", -1);
            error_message = intent.getStringExtra("error_message");
        } catch (Exception e) {
            error_message = "ironSourceError is NULL / rewardedVideoAdInitFailed method error : " + e.toString();
        } finally {
            // The finally block logs the message on every path, including success, before the
            // bridge call goes out.
            AppLogger.getInstance().logError(error_message, "IronSourceManager.rewardedVideoAdInitFailed");
        }

        HashMap<String, Object> params = new HashMap<>();
        params.put("error_code", error_code);
        params.put("error_message", error_message);
        DoubledownBridge.getInstance().callWebView(params, "rewardedVideoAdInitFailed");
    }

    /**
     * Works exactly like handleRewardedVideoInitFailed, but with its own log tag and the event
     * name "rewardedVideoAdShowFailed".
     */
    public static void handleRewardedVideoShowFailed(Intent intent) {
        int error_code = -1;
        String error_message = "ironSourceError is NULL";

        try {
            error_code = intent.getIntExtra("error_code", -1);
            error_message = intent.getStringExtra("error_message");
        } catch (Exception e) {
            error_message = "ironSourceError is NULL / rewardedVideoAdShowFailed method error : " + e.toString();
        } finally {
            AppLogger.getInstance().logError(error_message, "IronSourceManager.rewardedVideoAdShowFailed");
        }

        HashMap<String, Object> params = new HashMap<>();
        params.put("error_code", error_code);
        params.put("error_message", error_message);
        DoubledownBridge.getInstance().callWebView(params, "rewardedVideoAdShowFailed");
    }
}
