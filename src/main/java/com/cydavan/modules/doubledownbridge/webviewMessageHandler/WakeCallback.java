/*
 * A callback that completes a wake message. It copies an ack URL from the storage read result into
 * the payload, marks the app state active and sends the payload to the page as a "wake" event. It
 * then deletes the stored ack URL.
 */
package com.cydavan.modules.doubledownbridge.webviewMessageHandler;

import com.cydavan.modules.RemoteStorage;
import com.cydavan.modules.AppLogger;
import com.cydavan.modules.datamodules.Callback;
import com.cydavan.modules.datamodules.ReadableArray;

import netutil.CommonUtils;

import java.util.HashMap;

public final class WakeCallback implements Callback {
    public final WebviewMessageHandler handler;
    public final HashMap payload;
    public final RemoteStorage store;

    @Override
    public final void invoke(Object... objArr) {
        WebviewMessageHandler handler = this.handler;
        HashMap map = this.payload;
        if (objArr != null) {
            try {
                // Only the first non-null result holds the stored ack URL
                for (Object obj2 : objArr) {
                    if (obj2 != null) {
                        // Takes the string at index 1 of the first inner array. A result of
                        // another shape throws and is logged, and the wake is still sent without
                        // ackUrl.
                        String url = ((ReadableArray) obj2).getArray(0).getString(1);
                        if (!CommonUtils.isBlank(url)) {
                            map.put("ackUrl", url);
                        }
                        break;
                    }
                }
            } catch (Exception e) {
                AppLogger.getInstance().logException(e, "WebviewMessageHandler.postWake");
                e.toString();
            }
        }
        // Runs even when objArr is null or parsing failed, so the page gets the wake event in each
        // case. The stored URL is deleted only after the event is sent.
        handler.updateAppState("active");
        handler.webViewHandler.sendEventWithMap(map, "wake");
        this.store.reader.deleteValue("@DDIPushStore:ackUrl");
    }

    public WakeCallback(WebviewMessageHandler handler, HashMap payload, RemoteStorage store) {
        this.handler = handler;
        this.payload = payload;
        this.store = store;
    }
}
