/*
 * Holds the WebViewWrapper used to send events to the page and a DoubledownBridge reference, both
 * set through setters after construction. It also offers helpers that start MainActivity's launch,
 * report the current Facebook token and permissions, write a local storage item, and map sign-in
 * names to numeric codes.
 */
package com.cydavan.modules.doubledownbridge.webviewMessageHandler;

import com.cydavan.MainActivity;
import com.cydavan.MainApplication;
import com.facebook.AccessToken;

import java.util.HashMap;
import java.util.Map;

import app.bridge.DoubledownBridge;
import app.webview.WebViewWrapper;

public final class WebviewBridge {
    public WebViewWrapper sender;
    public DoubledownBridge helper;

    public final void setHandler(WebViewWrapper sender) {
        this.sender = sender;
    }

    public final void setDoubledownBridge(DoubledownBridge helper) {
        this.helper = helper;
    }

    public final void launchActivity() {
        ((MainActivity) MainApplication.getActivity()).launch();
    }
    /**
     * Sends nothing when no Facebook token is current. If reading the token fails, the event is
     * still sent with whatever fields were filled. sender must be set before this is called.
     */
    public final void sendFacebookPermissions() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        HashMap resultMap = new HashMap<>();
        if (accessToken == null) {
            return;
        }
        try {
            resultMap.put("permissions", accessToken.getPermissions());
            resultMap.put("fbAccessToken", accessToken.getToken());
        } catch (Exception exception) {
            exception.toString();
        }
        this.sender.sendEventWithMap(resultMap, "currentPermissions");
    }

    /**
     * Expects string values under "key" and "data". A non-string value throws a ClassCastException
     * that is caught, and then nothing is stored.
     */
    public static void setLocalStorage(Map dataMap) {
        try {
            String key = (String)dataMap.get("key");
            String value = (String)dataMap.get("data");
            ((MainActivity) MainApplication.getActivity()).SetLocalStorageItem(key, value);
        } catch (Exception e) {
            e.toString();
        }
    }

    /**
     * Unknown names such as "phoneSignIn" map to 1. A null direction throws NullPointerException
     * from the string switch.
     */
    public static int toSignInCode(String direction) {
        switch (direction) {
            case "guestSignIn": return 2;
            case "emailSignIn": return 3;
            case "fbSignIn": return 4;
            case "googleSignIn": return 5;
            default: return 1;
        }
    }
}
