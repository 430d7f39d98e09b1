/*
 * Flag keys that OverlayController stores as "true" or "false" and reads in getOverlayState() to
 * pick the overlay state.
 */
package com.cydavan.modules.overlay;

public class OverlayMessages {
    public final static String RELOAD_CASINO = "reloadCasino";
    public final static String WEBVIEW_READY = "webViewReady";
    public final static String WEBVIEW_JAVASCRIPT_INITIALIZED = "webViewJavascriptInitialized";
    public final static String MOBILE_CONFIG_FETCHED = "mobileConfigFetched";
    public final static String CONNECTION_FAIL = "connectionFailed";
    public final static String CASINO_UNAVAILABLE = "casinoUnavailable";
}
