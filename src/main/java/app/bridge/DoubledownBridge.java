/*
 * Links the game web view to native services. It builds the storage layer and a string-keyed map
 * of service objects, then routes messages, login, logout, overlay status, theme downloads and
 * purchase headers through them. Most methods look up their service by key in managers, so they
 * depend on the constructor having filled that map. Overlay state is shared as string flags on the
 * AppStatusManager held by the "OverlayManager" entry, and each change is followed by applyStatus.
 * launchGame creates the login session and params that startLogin and logout later use.
 */
package app.bridge;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.appsflyer.AppsFlyerLib;
import com.cydavan.BuildConfigReader;
import com.cydavan.MainActivity;
import com.cydavan.MainApplication;
import com.cydavan.R;
import com.cydavan.modules.AppLogger;
import com.cydavan.modules.ClientLogger;
import com.cydavan.modules.ContextHolder;
import com.cydavan.modules.DeepLinkHandler;
import com.cydavan.modules.DeviceCapabilities;
import com.cydavan.modules.FirebaseManager;
import com.cydavan.modules.RemoteStorage;
import com.cydavan.modules.datamodules.ReadableMap;
import com.cydavan.modules.appsflyer.AppsflyerEventManager;
import com.cydavan.modules.doubledownbridge.webviewMessageHandler.PurchaseResultCallback;
import com.cydavan.modules.doubledownbridge.webviewMessageHandler.WebviewMessageHandler;
import com.cydavan.modules.google.GoogleLogin;
import com.cydavan.modules.login.v2.LoginControllerV2;
import com.cydavan.modules.login.v2.LoginSequenceState;
import com.cydavan.modules.login.v2.email.EmailCredentials;
import com.cydavan.modules.mobileconfig.MobileConfig;
import com.cydavan.modules.utils.SecurityUtils;
import com.cydavan.modules.utils.SharedPreferenceUtils;
import com.cydavan.modules.utils.RenderSize;
import com.cydavan.modules.utils.RenderTypeHelper;
import com.cydavan.modules.utils.SystemUtils;
import com.cydavan.modules.datamodules.WritableMap;
import com.facebook.ads.AdSettings;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;
import com.google.gson.JsonObject;

import keyboard.KeyboardManager;

import app.status.AppStatusManager;
import app.status.StatusPoller;
import app.status.ThemeLoader;
import app.status.ThemePrefs;
import app.status.ViewOverlay;

import app.purchase.PurchaseService;

import audio.AudioManager;

import app.helpcenter.HelpCenterLauncher;

import app.login.LoginData;
import app.login.callbacks.LoginManager;
import app.login.callbacks.LoginMSelectV2Bridge;

import app.webview.EjectaWebViewWrapper;
import app.webview.WebViewWrapper;

import netutil.CommonUtils;

import app.auth.google.GoogleLoginProvider;

import rating.RatingManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import storage.NamedStorage;
import storage.StorageClient;

public final class DoubledownBridge extends ContextHolder {

    /**
     * Volatile so that the double-checked locking in getInstance gives other threads a fully built
     * instance.
     */
    public static volatile DoubledownBridge g_sharedInstance;

    public PurchaseService purchaseService = null;

    public PurchaseResultCallback purchaseResultCallback = null;

    /**
     * Owns the key-value stores read and written by getLoginType, getPushUrl, setPushUrl and
     * openUrlPage.
     */
    public final RemoteStorage storage;

    /**
     * Keyed by the names used in the constructor. Every accessor casts the value it finds to a
     * concrete class, so each key must keep holding that same class.
     */
    public HashMap<String, ContextHolder> managers = null;

    public WebviewMessageHandler webviewMessageHandler = null;

    /**
     * Starts null and is not assigned in this class. copyToClipboard, callWebView, startLogin and
     * openUrlPage use it without a null check.
     */
    public WebViewWrapper webView = null;

    public KeyboardManager keyboardManager = null;

    /**
     * Starts false; this class only ever clears it, through clearLoginPending.
     */
    public boolean loginPending;

    /**
     * Wall-clock milliseconds of the last launchGame call that got past the message-handler check.
     */
    public long lastLoginTime = 0L;

    public DoubledownBridge(Context ctx) {
        super(ctx);
        this.loginPending = false;
        this.storage = new RemoteStorage();
        Context appContext = MainApplication.getContext();
        // Reader and writer are inner classes, so they are created through this storage instance
        // and bound to it.
        this.storage.reader = this.storage.new StorageReader();
        this.storage.writer = this.storage.new StorageWriter();
        // Two named stores are registered, "RKStorage" and "CRStorage", both backed by the
        // application context.
        StorageClient newStorageClient = new StorageClient();
        newStorageClient.stores = new HashMap<>();
        newStorageClient.stores.put("RKStorage", new NamedStorage(appContext, "RKStorage"));
        newStorageClient.stores.put("CRStorage", new NamedStorage(appContext, "CRStorage"));
        this.storage.storageClient = newStorageClient;

        HashMap<String, ContextHolder> map = new HashMap<>();
        // Every service object is built before any is put in the map. If a constructor throws, the
        // exception is logged and the empty map is still installed, so later lookups return null.
        try {
            Context appContext2 = MainApplication.getContext();
            DeviceCapabilities newDeviceCapabilities = new DeviceCapabilities(appContext2);
            FirebaseManager newFirebaseManager = new FirebaseManager(appContext2);
            HelpCenterLauncher newZendeskManager = new HelpCenterLauncher(appContext2);
            AudioManager newAudioManager = new AudioManager(appContext2);
            newAudioManager.players = new HashMap<>();
            newAudioManager.loading = false;
            newAudioManager.appContext = appContext2;
            RatingManager newRatingManager = new RatingManager(appContext2, this.storage);
            ThemeLoader newOverlayManager = new ThemeLoader(appContext2);
            // The overlay uses the process-wide AppStatusManager instance, so flag changes made
            // through any path act on one shared state.
            newOverlayManager.state = AppStatusManager.Holder.INSTANCE;
            ThemePrefs newThemePrefs = new ThemePrefs();
            // This single preference seeds launchGame's download list: "loading_bg.jpg" becomes a
            // file name specific to density and ratio.
            newThemePrefs.put("backgroundTheme", "loading_bg.jpg");
            newOverlayManager.prefs = newThemePrefs;
            // Counts theme downloads still in flight. launchGame starts new ones only when this
            // count is zero or less.
            newOverlayManager.pending = new AtomicInteger();
            LoginManager newLoginManager = new LoginManager(appContext2);
            map.put("DeviceCapabilities", newDeviceCapabilities);
            map.put("FirebaseManager", newFirebaseManager);
            map.put("ZendeskManager", newZendeskManager);
            map.put("AudioManager", newAudioManager);
            map.put("RatingManager", newRatingManager);
            map.put("OverlayManager", newOverlayManager);
            map.put("LoginManager", newLoginManager);
        } catch (Exception e) {
            AppLogger.getInstance().logException(e, "DoubledownBridge.initModules");
        }
        this.managers = map;
        // The purchase service singleton gets a back-reference to this bridge.
        this.purchaseService = PurchaseService.ServiceHolder.instance;
        this.purchaseService.bridge = this;
    }

    /**
     * The read outside the lock avoids locking once the bridge is built. The second read inside
     * the lock stops two racing threads from each creating a bridge.
     */
    public static DoubledownBridge getInstance() {
        DoubledownBridge inst = g_sharedInstance;
        if (inst == null) {
            synchronized (DoubledownBridge.class) {
                inst = g_sharedInstance;
                if (inst == null) {
                    inst = new DoubledownBridge(MainApplication.getContext());
                    g_sharedInstance = inst;
                }
            }
        }
        return inst;
    }

    /**
     * When enable is true, passes the "LDU" option with 0 for country and state; otherwise passes
     * an empty option array.
     */
    public static void setAdDataProcessing(boolean enable) {
        if (enable) {
            AdSettings.setDataProcessingOptions(new String[] {"LDU"}, 0, 0);
        } else {
            AdSettings.setDataProcessingOptions(new String[]{});
        }
    }

    /**
     * Sets the user id on the client logger and ignores any exception there, then sets it on the
     * AppsFlyer event manager, which runs even if the first step failed.
     */
    public static void setAnalyticsUid(String uid) {
        AppLogger.getInstance();
        try {
            ClientLogger.sInstance.userId = uid;
        } catch (Exception e0) {
            e0.toString();
        }
        AppsflyerEventManager.getInstance().setUid(uid);
    }

    /**
     * Delegates to the web view, which must already be set.
     */
    public void copyToClipboard(String text) {
        this.webView.copyToClipboard(text);
    }

    /**
     * Sets all five status flags to their ready values and applies them in one applyStatus call,
     * so the overlay sees a single change.
     */
    public void markWebViewReady() {
        AppStatusManager state = ((ThemeLoader) this.managers.get("OverlayManager")).state;
        state.flags.put("webViewReady", "true");
        state.flags.put("webViewJavascriptInitialized", "true");
        state.flags.put("mobileConfigFetched", "true");
        state.flags.put("connectionFailed", "false");
        state.flags.put("casinoUnavailable", "false");
        state.applyStatus();
    }

    public AudioManager getAudioManager() {
        return (AudioManager) this.managers.get("AudioManager");
    }

    public int getLoginType() {
        LoginData params = ((LoginManager) this.managers.get("LoginManager")).params;
        int authType = 0;
        if (params != null) {
            authType = params.authType;
        }
        if (authType == 0) {
            String sefAuthAs = null;
            try {
                sefAuthAs = this.storage.reader.readJsonObject("@ddc-mobile:casino").get("authAs").getAsString();
            } catch (Exception e0) {
                e0.toString();
            }
            authType = 0;
            // If the stored value is missing or unreadable, sefAuthAs stays null and 0 is
            // returned.
            if (sefAuthAs != null) {
                // Two switches map the stored name to the result: first to an index, then the
                // index to the returned code. For example, "GOOGLE" gives 3 then 5, "EMAIL" gives
                // 0 then 3, "GUEST" gives 1 then 2, "FACEBOOK" gives 2 then 4, and any other name
                // gives -1 then 1.
                switch (sefAuthAs) {
                    case "GUEST":
                        authType = 1;
                        break;
                    case "EMAIL":
                        authType = 0;
                        break;
                    case "FACEBOOK":
                        authType = 2;
                        break;
                    case "GOOGLE":
                        authType = 3;
                        break;
                    default:
                        authType = -1;
                        break;
                }
                switch (authType) {
                    case 0:
                        authType = 3;
                        break;
                    case 1:
                        authType = 2;
                        break;
                    case 2:
                        authType = 4;
                        break;
                    case 3:
                        authType = 5;
                        break;
                    default:
                        authType = 1;
                        break;
                }
            }
        }
        return authType;
    }

    /**
     * Built lazily on the first call with empty text, inactive and closed, no web view or edit
     * text, and maxLength -1; later calls return the same object.
     */
    public KeyboardManager getKeyboardManager() {
        if (this.keyboardManager == null) {
            this.keyboardManager = new KeyboardManager();
            this.keyboardManager.text = "";
            this.keyboardManager.endText = "";
            this.keyboardManager.active = false;
            this.keyboardManager.opened = false;
            this.keyboardManager.webView = null;
            this.keyboardManager.maxLength = -1;
            this.keyboardManager.editText = null;
            // Listener is an inner class, so it is created through the new manager.
            this.keyboardManager.listener = this.keyboardManager.new Listener();
        }
        return this.keyboardManager;
    }

    public RatingManager getRatingManager() {
        return (RatingManager) this.managers.get("RatingManager");
    }

    /**
     * Returns the stored push URL, or an empty string when the value is blank or the read throws;
     * read failures are logged.
     */
    public String getPushUrl() {
        try {
            String pushUrl = this.storage.reader.readString("@DDIPushStore:pushUrl-v2");
            if (!CommonUtils.isBlank(pushUrl)) {
                return pushUrl;
            }
        } catch (Exception e0) {
            AppLogger.getInstance().logError("Error getStoragedPushUrl :: " + e0.toString(), "DoubledownBridge.getStoragedPushUrl");
        }
        return "";
    }

    public WebViewWrapper getWebView() {
        return this.webView;
    }

    /**
     * Acts only when a login session exists, its current login view is the Google provider and the
     * request code is the Google sign-in code; a null intent is ignored.
     */
    public void handleSignInResult(int requestCode, Intent data) {
        Task<GoogleSignInAccount> account;
        LoginControllerV2 session = ((LoginManager) this.managers.get("LoginManager")).session;
        if (session != null &&
                session.loginView instanceof GoogleLoginProvider
                && requestCode == GoogleLogin.REQ_CODE_GOOGLE_SIGN_IN) {
            GoogleLoginProvider sessionView = (GoogleLoginProvider) session.loginView;
            if (data != null) {
                // The signed-in account, or the sign-in failure as an ApiException.
                account = GoogleSignIn.getSignedInAccountFromIntent(data);
                sessionView.handleSignInResult(account);
            }
        }
    }

    /**
     * Requires webviewMessageHandler to be set; this class never creates it.
     */
    public void dispatchMessage(String msg) {
        this.webviewMessageHandler.handleMessage(msg);
    }

    /**
     * Posts a StatusPoller to the main thread and gives it the shared status along with the same
     * handler it was posted on.
     */
    public void hideOverlay() {
        ThemeLoader overlayController = (ThemeLoader) this.managers.get("OverlayManager");
        AppStatusManager state = overlayController.state;
        try {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new StatusPoller(state, mainHandler));
        } catch (Exception e) {
            AppLogger.getInstance().logError("Exception " + e.toString(), "OverlayController.hide");
        }
    }

    /**
     * Works in two stages. It may first start theme image downloads, then it configures the login
     * manager and starts login with the type from getLoginType. Finally it asks the activity for
     * landscape orientation.
     */
    public void launchGame() {
        try {
            AppLogger.getInstance().logEvent("launchGame");
        } catch (Exception ignored) {
        }
        String themeBaseUrl = MobileConfig.MobileConfigHolder.instance.configData.getThemeBaseUrl();
        ThemeLoader overlayController = (ThemeLoader) this.managers.get("OverlayManager");
        AtomicInteger pendingCount = overlayController.pending;
        // New downloads start only when none are pending, so a second launch while images are
        // still loading queues no duplicates.
        if (pendingCount.get() <= 0) {
            String testThemeUrl = SharedPreferenceUtils.getInstance().getLocalStorageItem("themeUrl");
            boolean validUrl;
            try {
                // A base URL counts as valid only if it is non-blank and contains an http or https
                // scheme string. An invalid one clears the theme instead of downloading.
                validUrl = !CommonUtils.isBlank(themeBaseUrl)
                        && (themeBaseUrl.contains("https://") || themeBaseUrl.contains("http://"));
            } catch (Exception e_0) {
                validUrl = false;
            }
            if (!validUrl) {
                overlayController.clearTheme();
            } else if (!themeBaseUrl.equals(testThemeUrl)) {
                String density = "hdpi";
                try {
                    // Density buckets: up to 160 dpi gives mdpi, 161 to 240 keeps hdpi, and above
                    // 240 gives xxxhdpi. A failure also keeps hdpi.
                    int densityDpi = MainApplication.getContext().getResources().getDisplayMetrics().densityDpi;
                    if (densityDpi <= 160) {
                        density = "mdpi";
                    } else if (densityDpi > 240) {
                        density = "xxxhdpi";
                    }
                } catch (Exception e2) {
                }
                String ratio = "";
                try {
                    // Any ratio other than 2:1 or 4:3, or any failure here, gives 16_9.
                    RenderTypeHelper.DEVICE_RATIO dra = RenderTypeHelper.getDeviceRatio();
                    switch (dra) {
                        case RATIO_2_TO_1:
                            ratio = "2_1";
                            break;
                        case RATIO_4_TO_3:
                            ratio = "4_3";
                            break;
                        default:
                            ratio = "16_9";
                            break;
                    }
                } catch (Exception e3) {
                    ratio = "16_9";
                }
                HashMap<String, String> prefs = overlayController.prefs;
                HashMap<String, String> urls = new HashMap<>();
                try {
                    Iterator<String> it2 = prefs.keySet().iterator();
                    while (true) {
                        if (it2.hasNext()) {
                            String key = it2.next();
                            // Inserts "_density_ratio" before the last dot: "loading_bg.jpg" with
                            // xxxhdpi and 2_1 becomes base + "loading_bg_xxxhdpi_2_1.jpg". A value
                            // with no dot throws, which resets the count to 0 and drops every
                            // queued URL.
                            urls.put(key,
                                    themeBaseUrl + prefs.get(key).substring(0, prefs.get(key).lastIndexOf(".")) + "_"
                                            + density + "_" + ratio + "."
                                            + prefs.get(key).substring(prefs.get(key).lastIndexOf(".") + 1));
                            pendingCount.getAndIncrement();
                        } else {
                            break;
                        }
                    }
                } catch (Exception e4) {
                    pendingCount.set(0);
                    urls = new HashMap<>();
                }
                for (String key: urls.keySet()) {
                    String value = urls.get(key);
                    // Each download runs on its own new thread, keyed by the preference name.
                    new Thread(() -> overlayController.downloadTheme(key, value, themeBaseUrl)).start();
                }
            }
        }
        // useEncUdid from mobile config is used only when params are first created below.
        boolean useUDID = MobileConfig.MobileConfigHolder.instance.configData.useEncUdid();
        int loginMode = SystemUtils.getInstallerSource();
        LoginManager loginManager = (LoginManager) this.managers.get("LoginManager");
        // A new callback is installed on every launch and replaces any earlier listener.
        BridgeEventHandler loginCallback = new BridgeEventHandler(this);
        loginManager.mode = loginMode;
        loginManager.listener = loginCallback;
        // The session and params are created only once and reused by later launches, but the deep
        // link URL is re-read on every call.
        if (loginManager.session == null) {
            loginManager.session = new LoginControllerV2(MainApplication.getActivity(),
                    BuildConfigReader.flavor,
                    loginMode,
                    AppsFlyerLib.getInstance().getAppsFlyerUID(MainApplication.getActivity()));
        }
        LoginData params = loginManager.params;
        if (params == null) {
            params = new LoginData(Boolean.valueOf(useUDID), DeviceCapabilities.sInstance.getCachedCapabilities());
            loginManager.params = params;
        }
        params.deepLinkUrl = DeepLinkHandler.getInstance().getDeepLinkUrl();
        // Without a message handler, the login manager is still configured, but login does not
        // start and lastLoginTime is not updated.
        if (this.webviewMessageHandler == null) {
            return;
        }
        this.lastLoginTime = System.currentTimeMillis();
        int loginType = this.getLoginType();
        try {
            AppLogger.getInstance().logEvent("triggerNormalLogin");
        } catch (Exception ignored) {
        }
        // Reads the cached "UDID" capability; if that entry is missing, the call to toString
        // throws here.
        String uniqID = ((DeviceCapabilities) this.managers.get("DeviceCapabilities")).getCachedCapabilities().get("UDID")
                .toString();
        WritableMap headers = new WritableMap();
        headers.putString("buildType", BuildConfigReader.flavor);
        headers.putString("uHash", SecurityUtils.genUHash(uniqID));
        RenderSize renderSize = RenderTypeHelper.getSize();
        headers.putString("pixelWidth", renderSize.main.width + "");
        headers.putString("pixelHeight", renderSize.main.height + "");
        SystemUtils.getInstallerSource();
        ((LoginManager) this.managers.get("LoginManager")).startLogin(loginType);
        ((MainActivity) MainApplication.getActivity()).updateOrientation("landscapeRight", this.webView);
    }

    /**
     * Loads the login or landing page; on Ejecta2 with no login type it opens in the sub web view.
     * The login type is kept under "authAs" for the next start. Run on the main thread.
     */
    public void openUrlPage(String loginUrl, String authType) {
        try {
            // A null authType throws inside the try and is only logged, so no page loads.
            if (RenderTypeHelper.isEjecta2() && authType.equals("NONE")) {
                ((EjectaWebViewWrapper) this.webView).openWithSubWebView(loginUrl);
            } else {
                this.webView.loadUrl(loginUrl);
            }
            // Read-modify-write of the casino record: only "authAs" is replaced, and the other
            // stored fields are kept.
            JsonObject casinoData = this.storage.reader.readJsonObject("@ddc-mobile:casino");
            casinoData.addProperty("authAs", authType);
            this.storage.writer.putValueAsync("@ddc-mobile:casino", casinoData.toString());
        } catch (Exception e) {
            AppLogger.getInstance().logException(e, "DoubledownBridge.openUrlPage");
        }
    }

    /**
     * Delegates to the web view, which must already be set.
     */
    public void callWebView(Map map, String event) {
        this.webView.sendEventWithMap(map, event);
    }

    public void clearLoginPending() {
        this.loginPending = false;
    }

    /**
     * Clears and rebuilds both the purchase service's extras and its HTTP client's header map from
     * three headers. A header that is null in the input is dropped from both maps rather than kept
     * from before.
     */
    public void syncHeaders(ReadableMap headers) {
        headers.getString("X-Requested-With");
        headers.getString("Accept");
        headers.getString("Authorization");
        PurchaseService session = this.purchaseService;
        String requestedWith = headers.getString("X-Requested-With");
        String accept = headers.getString("Accept");
        String authorization = headers.getString("Authorization");
        HashMap extraHeaders = session.extras;
        extraHeaders.clear();
        if (requestedWith != null) {
            extraHeaders.put("X-Requested-With", requestedWith);
        }
        if (accept != null) {
            extraHeaders.put("Accept", accept);
        }
        if (authorization != null) {
            extraHeaders.put("Authorization", authorization);
        }
        // mirror the stored headers into the client's header map
        HashMap clientHeaders = session.httpClient.headers;
        clientHeaders.clear();
        for (Map.Entry entry : (Set<Map.Entry>) extraHeaders.entrySet()) {
            clientHeaders.put((String) entry.getKey(), (String) entry.getValue());
        }
    }

    /**
     * Stores the URL only when type is "Y" in either case and the URL is non-blank; otherwise the
     * stored value is left unchanged.
     */
    public void setPushUrl(String type, String pushUrl) {
        try {
            if (!CommonUtils.isBlank(type) && CommonUtils.equalsSafe(type.toUpperCase(Locale.ROOT), "Y")
                    && !CommonUtils.isBlank(pushUrl)) {
                this.storage.reader.putValue("@DDIPushStore:pushUrl-v2", pushUrl);
            }
        } catch (Exception e_0) {
            AppLogger.getInstance().logError("Error setStoragedPushUrl :: " + e_0.toString(), "DoubledownBridge.setStoragedPushUrl");
        }
    }

    /**
     * Does nothing when the status holds no overlay view.
     */
    public void refreshLoadingOverlay() {
        ViewOverlay view = ((ThemeLoader) this.managers.get("OverlayManager")).state.view;
        if (view == null) {
            return;
        }
        view.reset();
    }

    /**
     * Unlike logout, this leaves mobileConfigFetched and connectionFailed untouched.
     */
    public void markWebViewNotReady() {
        AppStatusManager state = ((ThemeLoader) this.managers.get("OverlayManager")).state;
        state.flags.put("webViewReady", "false");
        state.flags.put("webViewJavascriptInitialized", "false");
        state.applyStatus();
    }

    /**
     * Relies on loginManager.params and the session already existing, as launchGame creates them.
     */
    public void startLogin(int authType, @NonNull Map authTokens) {
        LoginManager loginManager = (LoginManager) this.managers.get("LoginManager");
        String subWebViewUrl = null;
        WebViewWrapper webView = this.webView;
        if (webView instanceof EjectaWebViewWrapper) {
            subWebViewUrl = ((EjectaWebViewWrapper)webView).getSubWebViewUrl();
        } else {
            subWebViewUrl = webView.getUrl();
        }
        LoginData params = loginManager.params;
        // authType 0 sets position "install", 1 sets "mobile_select", and any other value sets
        // "login".
        if (authType == 0) {
            params.position = "install";
        } else if (authType == 1) {
            params.position = "mobile_select";
        } else {
            params.position = "login";
        }
        loginManager.params.setAuthType(authType);
        loginManager.params.extras = DeviceCapabilities.sInstance.getCachedCapabilities();
        loginManager.params.deepLinkUrl = DeepLinkHandler.getInstance().getDeepLinkUrl();
        // Type 3 builds email credentials from the given tokens, the session's RSA public key URL
        // and the "UDID" from the session's current data.
        if (authType == 3) {
            LoginControllerV2 session = loginManager.session;
            ReadableMap headers = ReadableMap.getParsedParams(authTokens);
            String uniqID = session.session.extras.get("UDID").toString();
            session.authState.emailCredentials = new EmailCredentials(headers, session.endpoints.rsaPublicKeyUrl, uniqID);
        }
        // Extracts reqNo from the current page URL. For example, "...?a=1&reqNo=42&b=2" is cut to
        // "reqNo=42&b=2", then "reqNo=42", then "42", giving 42. If reqNo is absent or not a
        // number, the value stays -1.
        String reqNoStr = "";
        if (!CommonUtils.isNullOrEmpty(subWebViewUrl) && subWebViewUrl.contains("reqNo=")) {
            reqNoStr = subWebViewUrl.substring(subWebViewUrl.indexOf("reqNo="));
            int idx = reqNoStr.indexOf("&");
            if (idx != -1) {
                reqNoStr = reqNoStr.substring(0, idx);
            }
            reqNoStr = reqNoStr.substring(reqNoStr.indexOf("=") + 1);
        }
        int reqNo = -1;
        try {
            reqNo = Integer.parseInt(reqNoStr);
        } catch (Exception e) {
            e.toString();
        }
        LoginControllerV2 session2 = loginManager.session;
        // The session gets a clone rather than the shared params object. Its data and flow handler
        // are set before the login view is ensured and APP_LOGIN is dispatched with reqNo.
        LoginData loginData = loginManager.params.clone();
        LoginMSelectV2Bridge callback = new LoginMSelectV2Bridge(loginManager);
        session2.session = loginData;
        session2.flowHandler = callback;
        session2.ensureLoginView(loginData.authType);
        session2.dispatchState(LoginSequenceState.APP_LOGIN, reqNo, 0);
    }

    /**
     * Resets the login params to type 1 with no deep link and tears down any login view. It then
     * clears the analytics user ids, marks the web view and config as not ready, and relaunches
     * the main activity.
     */
    public void logout(Map<String, Object> options) {
        LoginManager loginManager = (LoginManager) this.managers.get("LoginManager");
        String logoutToken = null;
        try {
            // A missing or blank "message" becomes a null token, and an exception while reading it
            // also gives null.
            if (options.get("message") != null) {
                logoutToken = String.valueOf(options.get("message"));
            } else {
                logoutToken = "";
            }
            if (CommonUtils.isBlank(logoutToken)) {
                logoutToken = null;
            }
        } catch (Exception e) {
            AppLogger.getInstance().logInfo("Error params check", "LoginManager.logoutV2");
            logoutToken = null;
        }
        loginManager.params.setAuthType(1);
        loginManager.params.deepLinkUrl = null;
        loginManager.params.token = logoutToken;

        LoginControllerV2 session = loginManager.session;
        // The view is told to log out and is then dropped, so the session no longer holds it.
        if (session.loginView != null) {
            session.loginView.startLogout(session.activity);
            session.loginView = null;
        }
        try {
            AppLogger.getInstance();
            AppLogger.recordAction("LOGOUT");
            AppLogger.getInstance().logInfo("LOGOUT", "LoginControllerV2.logout");
            AppLogger.getInstance();
            try {
                ClientLogger.sInstance.userId = "";
            } catch (Exception e0) {
                e0.toString();
            }
            AppLogger.getInstance().setUserId("");
        } catch (Exception ignored) {
        }
        AppStatusManager state = ((ThemeLoader) this.managers.get("OverlayManager")).state;
        state.flags.put("webViewReady", "false");
        state.flags.put("webViewJavascriptInitialized", "false");
        state.flags.put("mobileConfigFetched", "false");
        state.applyStatus();
        ((MainActivity)MainApplication.getActivity()).launch();
    }

    /**
     * A non-blank saved "themeUrl" makes the overlay load its own background. Otherwise a bundled
     * drawable is chosen by aspect ratio: bg21 for 2:1, bg43 for 4:3 and bg for anything else.
     */
    public void updateBackgroundRatio() {
        ThemeLoader overlayController = (ThemeLoader) this.managers.get("OverlayManager");
        AppStatusManager state = overlayController.state;
        try {
            String testThemeUrl = SharedPreferenceUtils.getInstance().getLocalStorageItem("themeUrl");
            if (!CommonUtils.isBlank(testThemeUrl)) {
                overlayController.loadBackground();
                return;
            }
            RenderTypeHelper.DEVICE_RATIO dra = RenderTypeHelper.getDeviceRatio();
            switch (dra) {
                case RATIO_2_TO_1:
                    state.backgroundRes = R.drawable.bg21;
                    return;
                case RATIO_4_TO_3:
                    state.backgroundRes = R.drawable.bg43;
                    return;
                default:
                    state.backgroundRes = R.drawable.bg;
                    return;
            }
        } catch (Exception e_0) {
            // Any failure clears the theme and is logged.
            overlayController.clearTheme();
            AppLogger.getInstance().logError("Exception " + e_0.toString(), "OverlayManager.updateBackgroundRatio");
        }
    }

    public void markConnectionFailed() {
        AppStatusManager state = ((ThemeLoader) this.managers.get("OverlayManager")).state;
        // Flags are stored as strings, so String.valueOf(true) writes "true".
        state.flags.put("connectionFailed", String.valueOf(true));
        state.applyStatus();
    }

    /**
     * Clears the failure flag that markConnectionFailed sets, including when the login error
     * callback calls it.
     */
    public void hideConnectionFail() {
        AppStatusManager state = ((ThemeLoader) this.managers.get("OverlayManager")).state;
        state.flags.put("connectionFailed", String.valueOf(false));
        state.applyStatus();
    }
}
