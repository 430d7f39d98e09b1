package com.cydavan.modules.doubledownbridge.webviewMessageHandler;

import android.net.Uri;
import android.webkit.WebView;

import androidx.media3.common.o_2;

import callbacks.ResultCallback;

import app.webmessage.MessagePayload;
import app.webmessage.ReplyProxy;
import app.webmessage.WebMessageBridge;

import com.unity3d.services.core.webview.bridge.WebViewBridgeInterface;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;

import support.ListenerRegistry;

import player.PlayerHost;

import transport.TransportTarget;

import org.json.JSONException;

import scheduling.ContextScheduler;

import sync.SyncGuard;

/**
 * One class serves several callback interfaces. Each method casts target to a different type, so
 * an instance works only through the interface that matches what it was built with.
 */
public final class WebviewCallbackAdapter implements ResultCallback, WebMessageBridge.MessageCallback, ListenerRegistry.Event, SyncGuard.Section {
    public final Object target;

    public WebviewCallbackAdapter(Object obj) {
        target = obj;
    }

    @Override
    public void onResult(Object[] objArr) {
        WebviewMessageHandler handler = (WebviewMessageHandler) target;
        HashMap payload = new HashMap<>();
        try {
            // "pixi" packs need name, url and duration at indexes 1 to 3. Other packs need only
            // sounds at index 1. A short array is swallowed, and the partial payload is still
            // sent.
            String packName = objArr[0].toString();
            payload.put("packName", packName);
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

    @Override
    public Object execute() {
        ContextScheduler controller = (ContextScheduler) target;
        // Every active context is scheduled with the same argument, 1. The return value is always
        // null.
        for (TransportTarget tab : controller.store.activeContexts()) {
            controller.scheduler.schedule(tab, 1);
        }
        return null;
    }

    @Override
    public void invoke(Object listener) {
        PlayerHost player = (PlayerHost) target;
        ((o_2.b_2) listener).A(player.currentState);
    }

    @Override
    public void onPostMessage(WebView view, MessagePayload message, Uri sourceOrigin, boolean isMainFrame, ReplyProxy replyProxy) throws IllegalAccessException, InvocationTargetException, JSONException {
        ((WebViewBridgeInterface) target).onHandleCallback(view, message, sourceOrigin, isMainFrame, replyProxy);
    }
}
