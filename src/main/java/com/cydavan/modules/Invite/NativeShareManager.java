/*
 * Opens the system share chooser for a text message and reports the share outcome to the web view.
 * sendNativeShareMessage starts the chooser for a result under REQUEST_CODE_SHARE.
 * nativeShareCompletionCallback takes the result code that comes back for that request and sends
 * completeNativeShare with the string "true" or "false".
 */
package com.cydavan.modules.Invite;

import android.app.Activity;
import android.content.Intent;

import com.cydavan.MainApplication;
import app.bridge.DoubledownBridge;

import java.util.HashMap;
import java.util.Map;

public class NativeShareManager {
    private static final String TAG = "InviteManager";
    private static NativeShareManager instance;
    static public int REQUEST_CODE_SHARE = 100;

    private NativeShareManager() {}

    public static NativeShareManager getInstance() {
        if (instance == null) {
            instance = new NativeShareManager();
        }
        return instance;
    }

    public void sendNativeShareMessage(Map<String, Object> data) {
        if (data == null) {
            return;
        }
        // The cast throws ClassCastException when message is not a String. Only a missing or null
        // message gets the default text.
        String message = (String) data.get("message");
        if (message == null) {
            message = "default message";
        }

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, message);
        sendIntent.setType("text/plain");
        Intent shareIntent = Intent.createChooser(sendIntent, null);
        MainApplication.getActivity().startActivityForResult(shareIntent, REQUEST_CODE_SHARE);
    }

    public void nativeShareCompletionCallback(int resultCode) {
        // Only RESULT_OK counts as shared, so a cancelled chooser or any other code sends "false".
        boolean result = (resultCode == Activity.RESULT_OK) ? true : false;
        HashMap<String, Object> data = new HashMap<>();
        data.put("result", String.valueOf(result));
        DoubledownBridge.getInstance().callWebView(data, "completeNativeShare");
    }
}
