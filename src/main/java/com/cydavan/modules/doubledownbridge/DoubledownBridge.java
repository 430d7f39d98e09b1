/*
 * Acts as a single shared hub between the web-view game client and native services. The
 * constructor builds a map of helper modules keyed by fixed strings, creates a shared CasinoData
 * and gives the purchase service singleton a reference to this bridge. launchGame runs init, which
 * applies the theme and starts the login sequence with a status callback. Once setWebview has
 * installed a message handler, launchGame also records the start time, starts login and sets the
 * orientation. Most other methods fetch a module from the map, cast it and delegate to it, so the
 * map keys and module types must stay in step, and web-view calls assume setWebview has already
 * run.
 */
package com.cydavan.modules.doubledownbridge;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.core.app.NotificationManagerCompat;

import com.cydavan.BuildConfigHelper;
import com.cydavan.MainActivity;
import com.cydavan.MainApplication;
import com.cydavan.modules.Bridge;
import com.cydavan.modules.CasinoData;
import com.cydavan.modules.DeviceCapabilities;
import com.cydavan.modules.DoubledownModule;
import com.cydavan.modules.FirebaseManager;
import com.cydavan.modules.LogWrapper;
import com.cydavan.modules.Platform;
import com.cydavan.modules.appsflyer.AppsflyerEventManager;
import com.cydavan.modules.audio.AudioManager;
import com.cydavan.modules.datamodules.Arguments;
import com.cydavan.modules.datamodules.Callback;
import com.cydavan.modules.datamodules.ReadableMap;
import com.cydavan.modules.datamodules.WritableMap;
import com.cydavan.modules.ddwebview.EjectaWebViewWrapper;
import com.cydavan.modules.ddwebview.WebViewWrapper;
import com.cydavan.modules.doubledownbridge.webviewMessageHandler.WebviewMessageHandler;
import com.cydavan.modules.helpcenter.ZendeskManager;
import com.cydavan.modules.login.LoginManager;
import com.cydavan.modules.login.api.AuthType;
import com.cydavan.modules.login.api.LoginSequenceCallback;
import com.cydavan.modules.login.api.LoginSequenceStatus;
import com.cydavan.modules.login.v2.LoginSequenceState;
import com.cydavan.modules.login.v2.facebook.FacebookSDKUtils;
import com.cydavan.modules.mobileconfig.MobileConfig;
import com.cydavan.modules.overlay.OverlayManager;
import com.cydavan.modules.purchase.PurchaseServiceV3;
import com.cydavan.modules.purchase.PurchaseTransaction;
import com.cydavan.modules.pushnotification.LocalPushNotification;
import com.cydavan.modules.pushnotification.PushNotification;
import com.cydavan.modules.rating.RatingData;
import com.cydavan.modules.rating.RatingManager;
import com.cydavan.modules.utils.PlatformHelper;
import com.cydavan.modules.utils.RenderTypeHelper;
import com.cydavan.modules.utils.SecurityUtils;
import com.cydavan.modules.utils.Size;
import com.cydavan.modules.utils.StringUtils;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class DoubledownBridge extends DoubledownModule implements Bridge {

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed bridge
     * to other threads.
     */
    private static volatile DoubledownBridge instance;
    private PurchaseServiceV3 purchaseService = null;
    /**
     * Also handed to the purchase service by setPurchaseResultCallback; postResult does nothing
     * while this is null.
     */
    private Callback purchaseResultCallback = null;
    private static final String LOG_TAG = "DoubledownBridge";

    /**
     * Keys for mModuleMap. Each accessor casts the value fetched with one of these keys to a fixed
     * module type, so a key must keep pointing at an instance of that type.
     */
    private final String DEVICE_CAPAVILITIES = "DeviceCapabilities";
    private final String FIREBASE_MANAGER = "FirebaseManager";
    private final String ZENDESK_MANAGER = "ZendeskManager";
    private final String AUDIO_MANAGER = "AudioManager";
    private final String RATING_MANAGER = "RatingManager";
    private final String OVERLAY_MANAGER = "OverlayManager";
    private final String LOGIN_MANAGER = "LoginManager";

    /**
     * Filled once in the constructor by initModules. If any module constructor throws there, no
     * entry is put, the map stays empty and later lookups return null.
     */
    private HashMap<String, DoubledownModule> mModuleMap = null;

    /**
     * JSON key under which openUrlPage stores the auth type in the casino data and
     * getSavedAuthType reads it back.
     */
    private final String KEY_AUTH_AS = "authAs";

    /**
     * Set together with mWebviewWrapper by setWebview and null until then; launchGame stops early
     * while this is null.
     */
    private WebviewMessageHandler mWebviewMsgHandler = null;
    private WebViewWrapper mWebviewWrapper = null;
    /**
     * Wall-clock milliseconds set by launchGame; 0 means launchGame has not yet passed its handler
     * check.
     */
    private long startTime = 0;

    /**
     * Shared storage with synced and asynced sides, also handed to RatingManager when the modules
     * are built.
     */
    private CasinoData mCasinoData;

    /**
     * Private, so instances come only from getInstance. The casino data must exist before
     * initModules runs because RatingManager receives it.
     */
    private DoubledownBridge(Context context) {
        super(context);
        mWebviewMsgHandler = null;
        mWebviewWrapper = null;
        startTime = 0;

        isConnected = false;
        wasConnected = false;

        lobbyIn = false;

        mCasinoData = new CasinoData();
        mModuleMap  = initModules(mCasinoData);

        // Gives the purchase service singleton a reference to this bridge.
        purchaseService = PurchaseServiceV3.getInstance();
        purchaseService.setBridge(this);
    }


    /**
     * Forwards to AppsFlyer only when props carry a non-blank eventName and a non-empty data map,
     * and the whole props map, not just data, is passed on. A value of the wrong type raises
     * ClassCastException, which is caught and reported.
     */
    public void trackEvent(Map<String, Object> props) {
        try {
            String eventName = (String) props.get("eventName");
            Map data = (Map) props.get("data");

            if (!StringUtils.isBlank(eventName) && data != null && !data.isEmpty()) {
                AppsflyerEventManager.getInstance().trackEvent(eventName, props);
            } // if
        } catch(Exception e) {
            LogWrapper.getInstance().sendAWSKinesisFireHose(e, "DoubledownBridge.trackEvent");
        }
    }

    /**
     * The unlocked first read keeps the common path free of locking, and the second read inside
     * the lock stops two threads from each constructing a bridge. The bridge is built with the
     * application context.
     */
    public static DoubledownBridge getInstance() {
        DoubledownBridge result = instance;
        if (result == null) {
            synchronized(DoubledownBridge.class) {
                result = instance;
                if (result == null) {
                    instance = result = new DoubledownBridge(MainApplication.getContext());
                }
            }
        }
        return result;
    }

    /**
     * Constructs all seven modules before putting any of them, so an exception in one constructor
     * leaves the returned map empty rather than partly filled. The exception is reported and not
     * rethrown.
     */
    private HashMap<String, DoubledownModule> initModules(CasinoData casinoData) {
        HashMap<String, DoubledownModule> temp = new HashMap<>();
        try {
            Context mContext = MainApplication.getContext();
    
            DeviceCapabilities deviceCapabilities = new DeviceCapabilities(mContext);
            FirebaseManager firebaseManager = new FirebaseManager(mContext);
            ZendeskManager zendeskManager = new ZendeskManager(mContext);
            AudioManager audioManager = new AudioManager(mContext);
            RatingManager ratingManager = new RatingManager(mContext, casinoData);
            OverlayManager overlayManager = new OverlayManager(mContext);
            LoginManager loginManager = new LoginManager(mContext);
            
            temp.put(DEVICE_CAPAVILITIES, deviceCapabilities);
            temp.put(FIREBASE_MANAGER, firebaseManager);
            temp.put(ZENDESK_MANAGER, zendeskManager);
            temp.put(AUDIO_MANAGER, audioManager);
            temp.put(RATING_MANAGER, ratingManager);
            temp.put(OVERLAY_MANAGER, overlayManager);
            temp.put(LOGIN_MANAGER, loginManager);
        } catch (Exception ex) {
            LogWrapper.getInstance().sendAWSKinesisFireHose(ex, "DoubledownBridge.initModules");
        }

        return temp;
    }

    /**
     * Applies the configured theme base URL to the overlay, then starts the login manager's
     * sequence. On success a non-null URL goes to setApiUrl and pending local pushes are moved to
     * storage; on failure the overlay's connectionFailed entry is set; status updates drive the
     * UI.
     */
    public void init() {
        String mThemeHostname = MobileConfig.getInstance().getConfigJsonData().getThemeBaseUrl();
        updateTheme(mThemeHostname);

        boolean useEncUdid = MobileConfig.getInstance().getConfigJsonData().useEncUdid();
        Platform platform = PlatformHelper.getPlatform();

        LoginManager loginManager = (LoginManager) mModuleMap.get(LOGIN_MANAGER);
        loginManager.init(platform, useEncUdid, new LoginSequenceCallback() {
            @Override
            public void onSuccess(String devApiUrl) {
                // A null URL keeps whatever API URL the purchase service already has.
                if (devApiUrl != null) {
                    setApiUrl(devApiUrl);
                }

                LocalPushNotification.remainPendingsToAsyncStorage();
            }

            @Override
            public void onFailure(LoginSequenceStatus status) {
                updateOverlay("connectionFailed", true);
            }

            @Override
            public void onStatus(Map<String, String> response, LoginSequenceState state) {
                // LOCATING tears down any sub web view and shows the connecting overlay. Both page
                // states load the response's url with its authAs value, and all other states are
                // ignored.
                switch (state) {
                case LOCATING:
                    destroySubView();
                    showOverlayConnecting();
                    break;
                case OPEN_LOGIN_PAGE:
                case OPEN_LANDING_PAGE:
                    // openUrlPage needs url and authAs from the map, so a null response is
                    // skipped.
                    if (response == null) return;
                    openUrlPage(response.get("url"), response.get("authAs"));
                    break;
                default:
                    break;
                }
            }
        });
    }

    public PurchaseServiceV3 getPurchaseService() {
        return purchaseService;
    }

    public long getStartTime() {
        return startTime;
    }

    @Override
    public String getName() {
        return "DoubledownBridge";
    }

    public void setUid(String uid) {
        LogWrapper.getInstance().setUid(uid);
        AppsflyerEventManager.getInstance().setUid(uid);
    }

    /**
     * Only logs the three headers, masking the token, and then hands the whole map to the purchase
     * service.
     */
    public void setRequestHeader(ReadableMap props) {
        String xRequestedWith  = props.getString("X-Requested-With");
        String accept        = props.getString("Accept");
        String authorization = props.getString("Authorization");

        Log.d(LOG_TAG,"X-Requested-With : " + xRequestedWith);
        Log.d(LOG_TAG,"Accept" + " : " + accept);
        // the token itself is never written to the log
        Log.d(LOG_TAG,"Authorization" + " : " + (StringUtils.isBlank(authorization) ? "" : "****"));
        this.getPurchaseService().setHttpRequestHeader(props);
    }


    /**
     * Logs every identifier except priceId, then starts a normal order with all six values.
     */
    public void triggerNormalPurchase(String uid, String udid, String priceId, String productId, String couponId, String offerKey) {
        Log.d(LOG_TAG,"uid" + " : " + uid);
        Log.d(LOG_TAG,"udid" + " : " + udid);
        Log.d(LOG_TAG,"productId" + " : " + productId);
        Log.d(LOG_TAG,"couponId" + " : " + couponId);
        Log.d(LOG_TAG,"offerKey" + " : " + offerKey);
        this.getPurchaseService().startNormalOrder(uid, udid, priceId, productId, couponId, offerKey);
    }


    /**
     * Pending orders carry only uid, udid and priceId, and the remaining order fields are passed
     * as null.
     */
    public void triggerPendingPurchase(String uid, String udid, String priceId)
    {
        Log.d(LOG_TAG,"uid" + " : " + uid);
        Log.d(LOG_TAG,"udid" + " : " + udid);
        this.getPurchaseService().startPendingOrder(uid, udid, priceId, null, null, null);
    }

    public void setApiUrl(String url) {
        this.getPurchaseService().setApiUrl(url);
    }

    /**
     * Stored here for postResult and also handed to the purchase service.
     */
    public void setPurchaseResultCallback(Callback callback)
    {
        this.purchaseResultCallback = callback;
        this.getPurchaseService().setPurchaseResultCallback(callback);
    }


    public void setPurchaseCheatMod(String paramsObject)
    {
        this.getPurchaseService().setCheatedPurchaseState(paramsObject);
    }


    @Override
    public void postSuccessOrder(PurchaseTransaction txn) {
        try {
            AppsflyerEventManager.getInstance().trackPurchaseNative(txn);
            FirebaseManager firebaseManager = (FirebaseManager) mModuleMap.get(FIREBASE_MANAGER);
            firebaseManager.trackFirstPurchaseEvent(txn);
        } catch (Exception ex) {
            LogWrapper.getInstance().sendAWSKinesisFireHose(ex, "DoubledownBridge.postSuccessorOrder");
        }
    }

    @Override
    public void postResult(PurchaseTransaction paramTransaction)
    {
        try
        {
            // Without a registered callback the result is dropped.
            if (this.purchaseResultCallback != null)
            {
                WritableMap paramDic = Arguments.createMap();
                // Copies every transaction entry into the result map as a string, except
                // purchaseState, which is parsed to an int, so a stored "1" becomes the integer 1.
                // A non-numeric purchaseState or a null value throws, is caught below and only
                // logged, and then the callback is not invoked at all.
                for (Map.Entry<String, Object> obj : paramTransaction.entrySet())
                {
                    if (obj.getKey().equals("purchaseState"))
                        paramDic.putInt(obj.getKey(), Integer.parseInt((String) obj.getValue().toString()));
                    else
                        paramDic.putString(obj.getKey(), obj.getValue().toString());
                }
                this.purchaseResultCallback.invoke(paramDic);
            }
        }
        catch (Exception e)
        {
            Log.d(LOG_TAG, e.toString());
        }
    }

    /**
     * Builds a device-capability map from the hashed UDID, the build flavor and the screen size,
     * then hands it with the platform to the login manager's Facebook flow. The history-log call
     * is wrapped so that a logging failure cannot stop login.
     */
    public void commenceFacebookLogin() {
        try {
            LogWrapper.getInstance().addHistoryLog("commenceLogin");
        } catch (Exception ex) {}

        DeviceCapabilities deviceCapabilities = (DeviceCapabilities) mModuleMap.get(DEVICE_CAPAVILITIES);
        // Throws NullPointerException if the capability cache has no UDID entry.
        String udid = deviceCapabilities.getCachedCapabilities().get("UDID").toString();
        // The build flavor is sent under the buildType key.
        String salt = BuildConfigHelper.getFlavor();
        String uHash = SecurityUtils.genUHash(udid);
        WritableMap deviceCap = Arguments.createMap();
        deviceCap.putString("buildType", salt);
        deviceCap.putString("uHash", uHash);
        Size size = RenderTypeHelper.getSize();
        // Screen dimensions are sent as strings, so a width of 1920 becomes "1920".
        deviceCap.putString("pixelWidth", size.screen.width + "");
        deviceCap.putString("pixelHeight", size.screen.height + "");
        Platform platform = PlatformHelper.getPlatform();

        LoginManager loginManager = (LoginManager) mModuleMap.get(LOGIN_MANAGER);
        loginManager.commenceFacebookLogin(platform, deviceCap);
    }

    /**
     * Starts login with the given auth type through the login manager. As in
     * commenceFacebookLogin, a missing UDID in the capability cache throws before login starts.
     */
    public void triggerLogin(AuthType authType) {
        try {
            LogWrapper.getInstance().addHistoryLog("triggerNormalLogin");
        } catch (Exception ex) {}

        DeviceCapabilities deviceCapabilities = (DeviceCapabilities) mModuleMap.get(DEVICE_CAPAVILITIES);
        String udid = deviceCapabilities.getCachedCapabilities().get("UDID").toString();
        String salt = BuildConfigHelper.getFlavor();
        String uHash = SecurityUtils.genUHash(udid);
        WritableMap deviceCap = Arguments.createMap();
        deviceCap.putString("buildType", salt);
        deviceCap.putString("uHash", uHash);
        Size size = RenderTypeHelper.getSize();
        deviceCap.putString("pixelWidth", size.screen.width + "");
        deviceCap.putString("pixelHeight", size.screen.height + "");
        PlatformHelper.getPlatform();

        LoginManager loginManager = (LoginManager) mModuleMap.get(LOGIN_MANAGER);
        loginManager.login(authType);
    }

    /**
     * Passes the current page URL from getMLoginUrl, so a web view must already be set.
     */
    public void triggerLoginFromMSelect(final AuthType authType, Map<String, Object> loginData) {
        LoginManager loginManager = (LoginManager) mModuleMap.get(LOGIN_MANAGER);
        loginManager.loginFromMSelect(authType, getMLoginUrl(), loginData);
    }

    /**
     * The login manager's logout runs first, then the logout overlay is shown, and finally reload
     * relaunches the main activity.
     */
    public void triggerLogout(Map<String, Object> logoutData) {
        LoginManager loginManager = (LoginManager) mModuleMap.get(LOGIN_MANAGER);
        loginManager.logout(logoutData);

        showOverlayLogout();
        reload();
    }

    public void reqFacebookPermissions(Callback callback) {
        LoginManager loginManager = (LoginManager) mModuleMap.get(LOGIN_MANAGER);
        loginManager.reqFacebookPermissions(callback);
    }

    // Common for Google
    public void googleSignInResult(int requestCode, Intent data)
    {
        // Forwards the sign-in activity result with its request code unchanged.
        LoginManager loginManager = (LoginManager) mModuleMap.get(LOGIN_MANAGER);
        loginManager.googleSignInResult(requestCode, data);
    }

    /**
     * Serializes the login manager's capability map to JSON after adding canvas and screen sizes,
     * notification state, push token, rating info and feature flags. Any failure is logged and
     * reported, and the method then returns an empty string rather than partial JSON, because
     * loginParam is only assigned at the end.
     */
    public String getCapabilitiesForLogin() {
        String loginParam = "";

        try {
            LogWrapper.getInstance().addHistoryLog("getCapabilitiesForLogin");
        } catch (Exception ex) {}

        try {
            LoginManager loginManager = (LoginManager) mModuleMap.get(LOGIN_MANAGER);
            Map<String, Object> capabilities = loginManager.getCapabilitiesForLogin();

            Rect canvasRect = RenderTypeHelper.getCanvasSize();
            // These pixel sizes come from the canvas and are numbers, unlike the string screen
            // sizes that the login triggers send under the same keys.
            capabilities.put("pixelWidth", canvasRect.width());
            capabilities.put("pixelHeight", canvasRect.height());
    
            Size size = RenderTypeHelper.getSize();
            capabilities.put("width", size.screen.width);
            capabilities.put("height", size.screen.height);

            // Truncated to two decimals. For a 1920 by 1080 screen, 1920/1080 is 1.777…, times 100
            // is 177.7…, floored to 177, and divided back gives 1.77.
            double deviceRatio = Math.floor((double) size.screen.width / size.screen.height * 100) / 100;
            capabilities.put("deviceRatio", deviceRatio);
            capabilities.put("nativeLocalStorage", true);

            Context mContext = MainApplication.getContext();
            boolean isSystemEnabledNotification = true;
            // Without a context the notification state is assumed to be enabled.
            if (mContext != null) {
                isSystemEnabledNotification = NotificationManagerCompat.from(mContext).areNotificationsEnabled();
            }

            // The acknowledgement URL is read and then removed, so each stored value is sent at
            // most once.
            if (isSystemEnabledNotification == true) {
                DoubledownBridge bridge = DoubledownBridge.getInstance();
                CasinoData casinoData = bridge.getCasinoData();

                String pushAckUrl = casinoData.getSyncedModule().getPushNotiAckUrl();
                capabilities.put("pushNotiAckUrl", pushAckUrl);
                casinoData.getSyncedModule().removePushNotiAckUrl();
            }

            capabilities.put("pushEnabled", isSystemEnabledNotification);
    
            // "OFF" marks disabled notifications. When notifications are enabled, a blank token is
            // sent as an empty string instead.
            String pushToken = "OFF";
            if (isSystemEnabledNotification) {
                // Amazon devices read their token from a separate getter on the main activity.
                if (PlatformHelper.getPlatform().isAmazon()) {
                    MainActivity activity = (MainActivity) MainApplication.getActivity();
                    pushToken = activity.getAmazonDeviceToken();
                } else {
                    MainActivity activity = (MainActivity) MainApplication.getActivity();
                    pushToken = activity.getDeviceToken();
                } // if

                if (StringUtils.isBlank(pushToken)) pushToken = "";
            }

            capabilities.put("pushDeviceToken", pushToken);

            DoubledownBridge bridge = DoubledownBridge.getInstance();
            RatingManager ratingManager = bridge.getRatingManager();
            RatingData ratingData = ratingManager.getRatingData();
            // ratingInfo is omitted when the rating manager has no data.
            if (ratingData != null) {
                capabilities.put("ratingInfo", ratingData.toJson());
    
            }
            capabilities.put("isEnableLocalPushV2", true);
    
            DoubledownBridge doubledownBridge = DoubledownBridge.getInstance();
            WebViewWrapper ddWebviewWrapper = doubledownBridge.getWebviewWrapper();
            // This flag is only ever set to true; for other wrappers the key is absent.
            if (ddWebviewWrapper instanceof EjectaWebViewWrapper) {
                capabilities.put("isEnableSubWebview", true);
            }
    
            Gson mGson = new Gson();
            loginParam = mGson.toJson(capabilities);
        } catch(Exception ex) {
            Log.d(LOG_TAG, "DoubledownBridge::getCapabilitiesForLogin() failed " + ex);

            LogWrapper logWrapper = LogWrapper.getInstance();
            logWrapper.sendAWSKinesisFireHose(ex, "DoubledownBridge.getCapabilitiesForLogin");
        } // try - catch

        Log.d(LOG_TAG, "getCapabilitiesForLogin result : " + loginParam);
        return loginParam;
    }

    public CasinoData getCasinoData() {
        return mCasinoData;
    }

    public void updateTrackingId(String trackingId) {
        // Tags Crashlytics reports with the given id.
        FirebaseCrashlytics.getInstance().setUserId(trackingId);
    }

    public void setWebview(final WebViewWrapper wrapper) {
        // The handler is built around the same wrapper that is stored, so incoming messages and
        // outgoing calls use one web view; calling this again replaces both.
        mWebviewMsgHandler = new WebviewMessageHandler(wrapper);
        mWebviewWrapper = wrapper;
    }

    public void handleWebviewMessage(final String msg) {
        // Throws if setWebview has not been called yet.
        mWebviewMsgHandler.onMessage(msg);
    }

    public AudioManager getAudioManager() {
        return (AudioManager) mModuleMap.get(AUDIO_MANAGER);
    }

    public RatingManager getRatingManager() {
        return (RatingManager) mModuleMap.get(RATING_MANAGER);
    }

    /**
     * Calls init before the handler check, so the theme and the login callback are configured even
     * when no web view has been set. The start time, login and orientation change follow only when
     * a message handler exists.
     */
    public void launchGame() {
		try {
            LogWrapper.getInstance().addHistoryLog("launchGame");
		} catch(Exception ex) {}
		
		init();

        if (mWebviewMsgHandler == null)
            return;

        startTime = System.currentTimeMillis();

        // Uses the login manager's auth type, falling back to the one saved in casino data.
        triggerLogin(getAuthType());
        MainActivity activity = (MainActivity) MainApplication.getActivity();
        // Asks the main activity for landscapeRight orientation for the current web view.
        activity.updateOrientation("landscapeRight", mWebviewWrapper);
    }

    /**
     * Reads authAs from the synced casino JSON. A missing key or unreadable data is logged and
     * leaves authAs null, which is passed to stringToAuthType as it is.
     */
    private AuthType getSavedAuthType() {
        String authAs = null;
        
        try {
			JsonObject casinoData = mCasinoData.getSyncedModule().getJsonCasinoData();
			authAs = casinoData.get(KEY_AUTH_AS).getAsString();
        } catch (Exception ex) {
            Log.d("GET_SAVED_AUTH_TYPE", ex.toString());
        } // try - catch

        return AuthType.stringToAuthType(authAs);
    }

    /**
     * Prefers the login manager's current auth type and uses the saved one only when that is null.
     */
    public AuthType getAuthType() {
        LoginManager loginManager = (LoginManager) mModuleMap.get(LOGIN_MANAGER);
        AuthType authType = loginManager.getAuthType();
        if (authType == null) authType = getSavedAuthType();
        return authType;
    }

    public void showPushReqPermission() {
        // Requests permission only once. The flag is stored as the string "true", and any other
        // value, including a missing one, which parseBoolean reads as false, lets the request
        // through.
        if(!Boolean.parseBoolean(mCasinoData.getSyncedModule().getIsShowPushReqPerm())) {
            PushNotification.requestPermissions();
            mCasinoData.getAsyncedModule().setIsShowPushReqPerm("true");
        } // if
    } // showPushReqPermission

    /**
     * Unlike showPushReqPermission, this always requests permission. An ackUrl, if present, is
     * stored through the asynced module, and the shown flag is set either way.
     */
    public void regPushNoti(Map<String, Object> props) {
        PushNotification.requestPermissions();
        if(props.containsKey("ackUrl")) {
            mCasinoData.getAsyncedModule().setPushNotiAckUrl((String) props.get("ackUrl"));
        } // if

        mCasinoData.getAsyncedModule().setIsShowPushReqPerm("true");
    } // regPushNoti

    /**
     * Saves only when isSaving is "Y" in either case, such as "y" or "Y", and the URL is
     * non-blank. Anything else is ignored, and errors are reported rather than thrown.
     */
    public void setStoragedPushUrl(String isSaving, String pushUrl) {
        try {
            if (!StringUtils.isBlank(isSaving) && StringUtils.equals(isSaving.toUpperCase(Locale.ROOT), "Y")) {
                if (!StringUtils.isBlank(pushUrl)) {
                    Log.d("DoubledownBridge", "setPushUrl = " + pushUrl);
                    mCasinoData.getSyncedModule().setPushUrl(pushUrl);
                } // if
            } // if
        } catch(Exception ex) {
            LogWrapper.getInstance().sendAWSKinesisFireHoseForError("Error setStoragedPushUrl :: " + ex.toString(), "DoubledownBridge.setStoragedPushUrl");
        } // try - catch
    } // setStoragedPushUrl

    /**
     * Returns the stored URL, or an empty string when it is blank or reading fails.
     */
    public String getStoragedPushUrl() {
        try {
            String pushUrl = mCasinoData.getSyncedModule().getPushUrl();
            if (!StringUtils.isBlank(pushUrl)) {
               return pushUrl;
            } // if
        } catch(Exception ex) {
            LogWrapper.getInstance().sendAWSKinesisFireHoseForError("Error getStoragedPushUrl :: " + ex.toString(), "DoubledownBridge.getStoragedPushUrl");
        } // try - catch

        return "";
    } // getStoragedPushUrl

    public void removeStoragedPushUrl() {
        try {
            mCasinoData.getSyncedModule().removePushUrl();
        } catch(Exception ex) {
            LogWrapper.getInstance().sendAWSKinesisFireHoseForError("Error removeStoragedPushUrl :: " + ex.toString(), "DoubledownBridge.removeStoragedPushUrl");
        } // try - catch
    } // removeStoragedPushUrl

    /**
     * Opens the help URL in an external viewer when the Zendesk module is absent or did not
     * initialize; otherwise it uses the module's help center.
     */
    public void showHelpCenter(ReadableMap params)
	{
		if (mModuleMap == null || mModuleMap.get(ZENDESK_MANAGER) == null)
        {
            openHelpCenterUrl(params);
            return;
        }

		ZendeskManager zendeskMgr = (ZendeskManager) mModuleMap.get(ZENDESK_MANAGER);
		if (zendeskMgr == null || !zendeskMgr.getIsInitSuccess())
        {
            openHelpCenterUrl(params);
            return;
        }

		zendeskMgr.showHelpCenter(params);
    } // showHelpCenter

    /**
     * Builds the URL, then "?dummy=dummy", then "&key=value" for every key in params; the leading
     * pair lets each real pair start with "&". The url key is itself part of the key set, so
     * params {url: "u", a: "1"} give u?dummy=dummy&url=u&a=1, with the pair order following the
     * key set. Values are appended without encoding.
     */
    private void openHelpCenterUrl(ReadableMap params) {
        Set<String> keyset = params.getKeySet();
		String url =  params.getString("url");
        String urlParams = "?dummy=dummy";

        for (String key : keyset) {
            urlParams += "&" + key + "=" + params.getString(key);
        } // for

		url += urlParams;

        // ACTION_VIEW from the current activity lets whichever app handles the URL open it.
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        MainApplication.getActivity().startActivity(intent);
    } // openHelpCenterUrl

    /**
     * Changed only through setConnectionStates.
     */
    private boolean isConnected = false;
    private boolean wasConnected = false;

    public void setConnectionStates(boolean connected, boolean wasConnectedParam) {
        isConnected = connected;
        wasConnected = wasConnectedParam;
    }

    /**
     * True only on a move into connection: connected now but not before. For example (true, false)
     * gives true and (true, true) gives false.
     */
    public boolean getIsReConnected() {
        return isConnected && !wasConnected;
    }

    /**
     * A plain flag that callers set and read; nothing in this class acts on it.
     */
    private boolean lobbyIn = false;

    public void setLobbyIn(boolean in) {
        lobbyIn = in;
    }

    public boolean getLobbyIn() {
        return lobbyIn;
    }

    public void updateLoadingBackgroundRatio() {
        OverlayManager overlayManager = (OverlayManager) mModuleMap.get(OVERLAY_MANAGER);
        overlayManager.updateBackgroundRatio();
    }

    public int getBackgroundResourceID() {
        OverlayManager overlayManager = (OverlayManager) mModuleMap.get(OVERLAY_MANAGER);
        return overlayManager.getBackgroundResID();
    }

    public BitmapDrawable getBackground() {
        OverlayManager overlayManager = (OverlayManager) mModuleMap.get(OVERLAY_MANAGER);
        return overlayManager.getBackground();
    }

    public void updateTheme (String hostname) {
        OverlayManager overlayManager = (OverlayManager) mModuleMap.get(OVERLAY_MANAGER);
        overlayManager.updateTheme(hostname);
    }

    public void showOverlayInit() {
        OverlayManager overlayManager = (OverlayManager) mModuleMap.get(OVERLAY_MANAGER);
        overlayManager.showOverlayInit();
    }

    public void showOverlayConnecting() {
        OverlayManager overlayManager = (OverlayManager) mModuleMap.get(OVERLAY_MANAGER);
        overlayManager.showOverlayConnecting();
    }

    public void showOverlayLogout() {
        OverlayManager overlayManager = (OverlayManager) mModuleMap.get(OVERLAY_MANAGER);
        overlayManager.showOverlayLogout();
    }

    public void hideConnectionFail() {
        OverlayManager overlayManager = (OverlayManager) mModuleMap.get(OVERLAY_MANAGER);
        overlayManager.hideConnectionFail();
    }

    public void updateOverlay(String key, boolean value) {
        OverlayManager overlayManager = (OverlayManager) mModuleMap.get(OVERLAY_MANAGER);
        overlayManager.setData(key, value);
    }

    public void onlyUpdateOverlay(String key, boolean value) {
        OverlayManager overlayManager = (OverlayManager) mModuleMap.get(OVERLAY_MANAGER);
        overlayManager.onlySetData(key, value);
    }

    public void hideOverlay() {
        OverlayManager overlayManager = (OverlayManager) mModuleMap.get(OVERLAY_MANAGER);
        overlayManager.hide();
    }

    public void forceHideOverlay() {
        OverlayManager overlayManager = (OverlayManager) mModuleMap.get(OVERLAY_MANAGER);
        overlayManager.forceHide();
    }

    public void showNativeLoading() {
		// Does the same as initProgressGauge.
		OverlayManager overlayManager = (OverlayManager) mModuleMap.get(OVERLAY_MANAGER);
        overlayManager.initProgressGauge();
    }

    // Progress Circle
    public void initProgressGauge() {
        OverlayManager overlayManager = (OverlayManager) mModuleMap.get(OVERLAY_MANAGER);
        overlayManager.initProgressGauge();
    }

    /**
     * Accepts only whole percentages from 1 to 100. Zero, negatives, values above 100 and
     * non-numeric text are logged and ignored, so "50" updates the gauge and "0" does not.
     */
    public void updateProgressGauge(String val) {
		try {
			int progress = Integer.valueOf(val);
			if (progress > 100 || progress <= 0) {
                throw new Exception("not percent");
			}

            OverlayManager overlayManager = (OverlayManager) mModuleMap.get(OVERLAY_MANAGER);
			overlayManager.updateProgressGauge(progress);
		} catch (Exception ex) {
			Log.d(LOG_TAG, "updateProgressBar: " + ex);
		}
    }

    // FBSDK
    public void setDataProcessingOptionsForFBSDK(boolean status) {
        // true calls the SDK's setOnLDU variant and false the setOffLDU variant; the FAN method
        // below follows the same pattern.
        if (status) {
            FacebookSDKUtils.setOnLDUForFBSDK();
        } else {
            FacebookSDKUtils.setOffLDUForFBSDK();
        }
    }

    // FAN
    public void setDataProcessingOptionsForFAN(boolean status) {
        if (status) {
            FacebookSDKUtils.setOnLDUForFAN();
        } else {
            FacebookSDKUtils.setOffLDUForFAN();
        }
    }

    /**
     * wake and sleep are no-ops until setWebview has installed a message handler.
     */
    public void wake() {
        if (mWebviewMsgHandler != null) {
            mWebviewMsgHandler.postWake();
        }
    }

    public void sleep() {
        if (mWebviewMsgHandler != null) {
            mWebviewMsgHandler.postSleep();
        }
    }

    public void restart() { }

    /**
     * Posts to the main looper because web views must be touched on the UI thread, so this may be
     * called from any thread. The URL then goes either to the sub web view or to the main web
     * view, and the auth type is saved into the casino JSON under authAs for getSavedAuthType.
     */
    public void openUrlPage(final String loginUrl, final String authType){
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(() -> {
            try {
                // The sub web view is used only with the Ejecta2 renderer and authType "NONE". A
                // null authType throws here, is caught below, and the auth type is then not saved.
                if (RenderTypeHelper.isEjecta2() && authType.equals("NONE")) {
                    ((EjectaWebViewWrapper) mWebviewWrapper).openWithSubWebView(loginUrl);
                } else {
                    mWebviewWrapper.loadUrl(loginUrl);
                }
    
                // save auth type
                DoubledownBridge bridge = DoubledownBridge.getInstance();
                CasinoData casinoData = bridge.getCasinoData();
    
                // Reads the synced copy, adds authAs, and writes the whole JSON back through the
                // asynced module.
                JsonObject localCasinoData = casinoData.getSyncedModule().getJsonCasinoData();
                localCasinoData.addProperty(KEY_AUTH_AS, authType);
    
                casinoData.getAsyncedModule().setCasinoData(localCasinoData.toString());
            } catch (Exception ex) {
                LogWrapper.getInstance().sendAWSKinesisFireHose(ex, "DoubledownBridge.openUrlPage");
            }
        });
    }

    /**
     * Returns the sub web view's URL for the Ejecta wrapper, otherwise the main web view's URL, so
     * setWebview must have run first.
     */
    public String getMLoginUrl() {
        String loginUrl;
        if (mWebviewWrapper instanceof EjectaWebViewWrapper) {
            loginUrl = ((EjectaWebViewWrapper) mWebviewWrapper).getSubWebViewUrl();
        } else {
            loginUrl = mWebviewWrapper.getUrl();
        }

        return loginUrl;
    }

    public void destroySubView() {
        // Does nothing for other wrappers or before a web view is set, since instanceof is false
        // for null.
        if(mWebviewWrapper instanceof EjectaWebViewWrapper) {
            ((EjectaWebViewWrapper) mWebviewWrapper).destroySubWebView();
        }
    }

    /**
     * This form hands a message and a data map to the wrapper, while the single-string form runs
     * the string as script.
     */
    public void postMessage(String msg, Map<String, Object> data) {
        mWebviewWrapper.postMessage(msg, data);
    }

    public void postMessage(String message) {
        mWebviewWrapper.runJSScript(message);
    }

    public WebViewWrapper getWebviewWrapper() { return mWebviewWrapper; }

    public void reload() {
        // Relaunches through the current activity, which must be a MainActivity.
        MainActivity main = (MainActivity) getCurrentActivity();
        main.launch();
    }

    public void copyToClipboard(String string) {
        mWebviewWrapper.copyClipboard(string);
    }

    public void forceExitApp() {
        // Ends the process at once with status 0, so no further activity lifecycle callbacks run.
        System.exit(0);
    }
}
