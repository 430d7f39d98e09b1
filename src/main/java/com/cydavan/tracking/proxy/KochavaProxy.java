/*
 * Forwards tracking events from the event bus to the Kochava SDK through one shared instance
 * created by getInstance. The constructor reads the "kochavaSuffix" server parameter. A non-empty
 * value turns on debug mode, in which "-" plus that suffix is appended to every Kochava event name
 * sent. Construction then builds the Kochava Feature with an app id chosen by platform and links
 * it to the device's OpenUDID. Regular events pass through by name and data. Action events are
 * first filtered against TrackingConstants.KOCHAVA_EVENTS and then sent with their event data as
 * the Kochava event name.
 */
package com.cydavan.tracking.proxy;

import android.content.Context;
import android.util.Log;

import com.cydavan.GameData;
import com.cydavan.tracking.TrackingConstants;
import com.cydavan.tracking.data.ActionEvent;
import com.cydavan.tracking.data.RegularEvent;
import com.kochava.android.tracker.Feature;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.OpenUDID.OpenUDID_manager;
import org.apache.http.util.TextUtils;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class KochavaProxy extends Proxy {
    public static final String TAG = "KochavaProxy";

    private static KochavaProxy mInstance = null;
    private Feature mKochava;

    private static final String UDID = "UDID"; // open udid
    private static final String KOCHAVA_APP_ID = "YOUR_KOCHAVA_APP_ID"; // App ID for Amazon
    private static final String KOCHAVA_APP_ID_GOOGLE_SAMSUNG = "YOUR_KOCHAVA_APP_ID_GOOGLE_SAMSUNG"; // App ID for Google/Samsung

    private boolean mIsInitialized = false;
    private String mEventSuffix;
    private boolean mIsDebug;

    /**
     * The instance is created lazily on the first call, so the context given on later calls is
     * ignored and Kochava setup runs only once.
     */
    public static KochavaProxy getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new KochavaProxy(context);
        }
        return mInstance;
    }

    private KochavaProxy(Context context) {
        mEventSuffix = GameData.getServerParam(context, "kochavaSuffix");
        // Any non-empty suffix means debug mode; with suffix "qa", an event named "purchase" is
        // sent as "purchase-qa" by the handlers below.
        if (!TextUtils.isEmpty(mEventSuffix)) {
            mIsDebug = true;
        } else {
            mIsDebug = false;
        }

        Log.d(TAG, "debug is " + mIsDebug + ", eventSuffix is " + mEventSuffix);

        initKochava(context);
    }

    private void initKochava(Context context) {

        HashMap<String, Object> dataMap = new HashMap<String, Object>();
        HashMap<String, String> idMap = new HashMap<String, String>();
        String udid = OpenUDID_manager.getOpenUDID(context);
        idMap.put(UDID, udid);

        // Google and Samsung builds share one Kochava app id, and every other platform falls
        // through to the Amazon id.
        if(GameData.getCurrentPlatform() == GameData.Platforms.Google || GameData.getCurrentPlatform() == GameData.Platforms.Samsung){
            dataMap.put("kochava_app_id", KOCHAVA_APP_ID_GOOGLE_SAMSUNG);
            Log.d(TAG, "Kochava current platform google/samsung app id: " + KOCHAVA_APP_ID_GOOGLE_SAMSUNG);

        } else {
            dataMap.put("kochava_app_id", KOCHAVA_APP_ID);
            Log.d(TAG, "Kochava current platform amazon app id: " + KOCHAVA_APP_ID);

        }

        mKochava = new Feature(context,  dataMap);
        HashMap<String, String> identityLinkMap = new HashMap<String, String>();
        identityLinkMap.put(UDID, udid);
        mKochava.linkIdentity(identityLinkMap);

        Log.d(TAG, "Kochava initialized");

        mIsInitialized = true;
    }

    public boolean isInitialized() {
        return mIsInitialized;
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onReceiveEvent(RegularEvent event) {
        Log.d(TAG, "onReceiveRegularEvent " + event.toString());

        // Both handlers do nothing when the Kochava tracker was never created.
        if (mKochava != null) {
            String eventName = event.getEventName();
            if (mIsDebug) {
                eventName += "-" + mEventSuffix;
            }
            String eventData = event.getEventData();

            mKochava.event(eventName, eventData);

        }
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onReceiveEvent(ActionEvent event) {
        Log.d(TAG, "onReceiveActionEvent " + event.toString());

        if (mKochava != null) {
            String eventData = event.getEventData();

            Set<String> s = new HashSet<String>(Arrays.asList(TrackingConstants.KOCHAVA_EVENTS));
            // The check ignores case, and a null eventData never matches any entry, so such events
            // are dropped here.
            if (!containData(s, eventData)) {
                // skip the events which are not listed in KOCHAVA_EVENTS
                Log.d(TAG, "filtered event " + eventData);
                return;
            }

            // Gameplay events report which game was played: the action data (the game id) is sent
            // as the value, and the event name is used instead when no id is present.
            if (!TextUtils.isEmpty(eventData) && eventData.equalsIgnoreCase("gameplay")) { // slot gameplay track
                String gameId = event.getActionData();
                Log.d(TAG, "gameId is " + gameId);
                String info = "gameplay";
                if (mIsDebug) {
                    info += "-" + mEventSuffix;
                }
                if (!TextUtils.isEmpty(gameId)) {
                    Log.d(TAG, "sent gameId " + gameId + " to Kochava");
                    mKochava.event(info, gameId);
                } else {
                    Log.d(TAG, "gameplay track action misses gameId");
                    mKochava.event(info, event.getEventName());
                }
            } else {
                if (mIsDebug) {
                    eventData += "-" + mEventSuffix;
                }
                // The roles are reversed compared with RegularEvent: eventData names the Kochava
                // event and eventName is sent as its value.
                mKochava.event(eventData, event.getEventName());
            }
        }
    }

    /**
     * Walks the set comparing case-insensitively, which Set.contains would not do; for example
     * "GamePlay" matches an entry "gameplay".
     */
    private boolean containData(Set<String> s, String key) {
        Iterator<String> it = s.iterator();
        while (it.hasNext()) {
            if (it.next().equalsIgnoreCase(key)) {
                return true;
            }
        }
        return false;
    }

}
