/*
 * Turns the download callback's arguments into a page event. The first argument names the pack,
 * and the rest are read by position depending on whether the pack is "pixi".
 */
package com.cydavan.modules.doubledownbridge.webviewMessageHandler;

import com.cydavan.modules.datamodules.Callback;

import java.util.HashMap;

/**
 * Tells the page that a sound pack download ended ("audioDownloaded"). target is the handler.
 */
public final class WebviewCallbackAdapter implements Callback {
    public final Object target;

    public WebviewCallbackAdapter(Object obj) {
        target = obj;
    }

    @Override
    public void invoke(Object... objArr) {
        // target must be a WebviewMessageHandler. The cast sits outside the try, so any other
        // object throws to the caller.
        WebviewMessageHandler handler = (WebviewMessageHandler) target;
        HashMap payload = new HashMap<>();
        try {
            String packName = objArr[0].toString();
            payload.put("packName", packName);
            // For "pixi" the arguments are pack name, name, url and duration. Any other pack
            // passes its sounds through as the second argument.
            if (packName.equals("pixi")) {
                payload.put("name", objArr[1].toString());
                payload.put("url", objArr[2].toString());
                payload.put("duration", objArr[3]);
            } else {
                payload.put("sounds", objArr[1]);
            }
        } catch (Exception ignored) {
        }

        handler.webViewHandler.sendEventWithMap(payload, "audioDownloaded");
    }
}
