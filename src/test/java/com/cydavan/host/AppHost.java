package com.cydavan.host;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.JsResult;
import android.webkit.WebView;

import app.bridge.DoubledownBridge;
import com.cydavan.MainActivity;
import com.cydavan.modules.utils.HttpClient;

import gameserver.GameServerStandIn;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the host's part for the app under Robolectric: the game's servers (the stand-in on
 * loopback, which the app's HTTP reaches under its own host names) and the page, whose messages
 * reach the web view's chrome client as alert() would hand them over.
 */
public final class AppHost {
    public final GameServerStandIn server;
    public ActivityController<MainActivity> controller;

    public AppHost(GameServerStandIn server) {
        this.server = server;
        RecordingWebViewShadow.scripts.clear();
        RecordingWebViewShadow.urls.clear();
        HttpClient http = HttpClient.SingletonHolder.INSTANCE;
        http.overrideClient = server.client(http.client);
    }

    /** Starts the app the way Android does (MainApplication, then the launcher activity). */
    public MainActivity launch() {
        controller = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        pumpUntil(() -> !RecordingWebViewShadow.urls.isEmpty(), 20000);
        return controller.get();
    }

    /**
     * Runs the main looper while real time passes, so that answers coming back from the network
     * threads reach the app, for at most ms milliseconds.
     */
    public static void pump(long ms) {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /**
     * Runs the main looper until the condition holds or timeoutMs milliseconds have passed; returns
     * whether it holds.
     */
    public static boolean pumpUntil(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() >= end) {
                return false;
            }
            pump(50);
        }
        return true;
    }

    /** The page's web view. */
    public WebView webView() {
        return (WebView) DoubledownBridge.getInstance().webView.getView();
    }

    /** Hands a page message (the text the page passes to alert()) to the web view's chrome client. */
    public void alert(String message) {
        WebView view = webView();
        JsResult result = new JsResult(null);
        shadowOf(view).getWebChromeClient().onJsAlert(view, shadowOf(view).getLastLoadedUrl(), message, result);
    }

    public Activity activity() {
        return controller.get();
    }

    /**
     * Starts the app with the given launch intent (e.g. a deep link) and returns at once, without
     * waiting for a page (a config dialog or update prompt holds the game back).
     */
    public MainActivity start(Intent intent) {
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        return controller.get();
    }
}
