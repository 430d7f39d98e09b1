/*
 * Passes tracking events to the game's JavaScript side. Each StartupEvent from the event bus is
 * serialised with Gson and sent as a "startupEvents" call to DD.Controller.sendEvent through
 * BridgeManager.NotifyGame. The static requestCommandToJS methods can also be called directly,
 * with or without an event payload.
 */
package com.cydavan.tracking.proxy;

import android.text.TextUtils;
import android.util.Log;

import com.cydavan.components.bridge.BridgeManager;
import com.cydavan.tracking.data.Event;
import com.cydavan.tracking.data.StartupEvent;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WebClientProxy extends Proxy {
    public static final String TAG = "WebClientProxy";

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onReceiveStartupEvent(StartupEvent event) {
        Log.d(TAG, "onReceiveStartupEvent " + event.toString());

        requestCommandToJS("startupEvents", event);
    }

    public static void requestCommandToJS(String command) {
        requestCommandToJS(command, null);
    }

    public static void requestCommandToJS(String command, Event params) {
        String serializedJsonString = "";
        // With null params the JSON string stays empty, which selects the one-argument form below;
        // for example requestCommandToJS("startupEvents") builds
        // DD.Controller.sendEvent('startupEvents');.
        if (params != null) {
            Gson gson = new Gson();
            serializedJsonString = gson.toJson(params);
        }
        try {
            String jsCommandAsString;
            if (TextUtils.isEmpty(serializedJsonString)) {
                jsCommandAsString = "DD.Controller.sendEvent('" +  command + "');";
            } else {
                byte[] utf8JsonString = serializedJsonString.getBytes("UTF8");
                String jsonParams = new String(utf8JsonString, "UTF-8");
                // The JSON is inserted as a raw JavaScript literal rather than a quoted string, so
                // the script receives it as an object.
                jsCommandAsString = "DD.Controller.sendEvent('" + command + "', " + jsonParams + ");";
            }

            BridgeManager.NotifyGame(jsCommandAsString);

            Log.d(TAG, "requestCommandToJS " + jsCommandAsString);
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "requestCommandToJS UnsupportedEncodingException: " + e.getMessage());
        }
    }
}
