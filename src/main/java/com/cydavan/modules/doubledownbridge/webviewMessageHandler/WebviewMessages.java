/*
 * Holds the string names shared by the native code and the web page. Matching is exact and
 * case-sensitive, so changing a value on one side breaks the other. Names with the ACTION_ prefix
 * are compared against incoming action strings, as getLoginAuthType does. Names with the
 * POST_ACTION_ prefix label the replies passed to WebViewWrapper.postMessage. The AUDIO_ constants
 * are field names inside audio messages. Several incoming and outgoing names share the same value,
 * so one string can mean both a request and its reply.
 */
package com.cydavan.modules.doubledownbridge.webviewMessageHandler;

public class WebviewMessages {

    /**
     * These three are field keys rather than message names.
     */
    public static final String ACTION = "action";
    public static final String COMMAND = "command";
    public static final String PARAMS = "params";

    /**
     * This short command value must match the page exactly as written.
     */
    public static final String COMMAND_AUDIO = "au";

    /**
     * This has the same value as ACTION_HAS_REWARDED_VIDEO, so the request and its reply use one
     * name.
     */
    public static final String POST_ACTION_HAS_REWARDED_VIDEO = "hasRewardedVideo";

    public static final String ACTION_GLOBAL_HANDLER = "globalHandler";
    public static final String ACTION_COMMENCE_LOGIN = "commenceLogin";
    public static final String ACTION_APP_LOGOUT = "appLoggedOut";
    /**
     * The four sign-in values map to AuthType in getLoginAuthType; the logout values are not
     * mapped there.
     */
    public static final String ACTION_EMAIL_SIGNIN = "emailSignIn";
    public static final String ACTION_EMAIL_LOGOUT = "emailLogout";
    public static final String ACTION_FACEBOOK_SIGNIN = "fbSignIn";
    public static final String ACTION_GUEST_SIGNIN = "guestSignIn";
    public static final String ACTION_GUEST_LOGOUT = "guestLogout";
    public static final String ACTION_GOOGLE_SIGNIN = "googleSignIn";
    public static final String ACTION_GOOGLE_LOGOUT = "googleLogout";

    public static final String ACTION_SEND_NATIVE_SHARE_MESSAGE = "sendNativeShareMessage";

    public static final String ACTION_CLOSE_NATIVE_KEYBOARD = "closeNativeKeyboard";

    public static final String ACTION_TRACKING_EVENT = "trackingEvent";
    public static final String ACTION_UPDATE_TRACKING_ID = "updateTrackingId";
    public static final String ACTION_SEND_AWS_KINESIS_BASE_INFO = "sendAWSKinesisBaseInfo";
    public static final String ACTION_COPY_TO_CLIPBOARD = "copyToClipboard";
    /**
     * These two are upper snake case, unlike the rest. setNativeLocalStorage reads "key" and
     * "data", and rmNativeLocalStorage reads "key".
     */
    public static final String ACTION_SET_LOCAL_STORAGE = "SET_LOCAL_STORAGE";
    public static final String ACTION_REMOVE_LOCAL_STORAGE = "REMOVE_LOCAL_STORAGE";
    public static final String ACTION_OPEN_NATIVE_KEYBOARD = "openNativeKeyboard";

    public static final String ACTION_REG_PUSH_NOTI = "registerPushNoti";
    public static final String ACTION_GET_STORAGED_PUSH_URL = "getStoragedPushUrl";
    public static final String ACTION_REMOVE_STORAGED_PUSH_URL = "removeStoragedPushUrl";
    public static final String ACTION_SHOW_PUSH_REQ_PERMISSION = "showPushReqPerm";
    public static final String ACTION_GET_LOCAL_PUSH_LIST = "getLocalPushList";
    public static final String ACTION_REG_LOCAL_PUSH = "registerLocalPush";
    public static final String ACTION_UNREG_LOCAL_PUSH = "unregisterLocalPush";
    /**
     * The values of these two UID variants begin with "unReg", and the page must send them exactly
     * that way.
     */
    public static final String ACTION_REG_LOCAL_PUSH_INC_BY_UID = "unRegLocalPushIncByUid";
    public static final String ACTION_REG_LOCAL_PUSH_EXC_BY_UID = "unRegLocalPushExcByUid";

    public static final String ACTION_RATING_REMINDER = "ratingsReminder";
    /**
     * The page must send exactly this value, including its "Cheat" ending.
     */
    public static final String ACTION_RATING_REMINDER_RESET_CHECK = "ratingsReminderResetCheat";

    public static final String ACTION_INIT_AD = "initAd";
    public static final String ACTION_HAS_REWARDED_VIDEO = "hasRewardedVideo";
    public static final String ACTION_SHOW_REWARDED_VIDEO = "showRewardedVideo";

    /**
     * The POST_ names here are replies and the ACTION_ names are requests. Unlike rotation, each
     * side has its own value.
     */
    public static final String POST_ACTION_GOOGLE_AD_CONSENT_STATUS = "googleAdConsentStatus";
    public static final String POST_ACTION_UPDATE_GOOGLE_AD_CONSENT_STATUS = "updateGoogleAdConsentStatus";
    public static final String POST_ACTION_INIT_GOOGLE_UMP_FOR_UPDATE_STATUS = "initGoogleUMPForUpdateStatus";
    public static final String ACTION_INIT_GOOGLE_UMP_FOR_UPDATE = "initGoogleUMPForUpdate";
    public static final String ACTION_UPDATE_GOOGLE_AD_CONSENT = "updateGoogleAdConsent";

    /**
     * This request and reply pair uses two different strings, unlike getRotation.
     */
    public static final String POST_ACTION_RESPONSE_ONELINK_DATA_PARAMS = "responseOneLinkData";
    public static final String ACTION_REQUEST_ONELINK_DATA_PARAMS = "requestOneLinkData";

    public static final String ACTION_SEND_REQUEST_HEADER = "sendRequestHeaderToNative";

    public static final String ACTION_SHOW_NATIVE_CUSTOM_DIALOG = "showNativeCustomDialog";

    public static final String ACTION_REQ_PERMISSION = "requestPermission";
    public static final String ACTION_GET_PERMISSION = "getPermissionList";

    public static final String ACTION_REMOVE_AGE_SIGNAL_RESPONSE = "removePrilaTorResponse";

    /**
     * There are two separate requests, each with its own value.
     */
    public static final String ACTION_SET_DATA_PROCESSING_OPTIONS_FOR_FB_SDK = "setDataProcessingOptionsForFBSDK";
    public static final String ACTION_SET_DATA_PROCESSING_OPTIONS_FOR_FAN = "setDataProcessingOptionsForFAN";

    /**
     * These four are outgoing names only; none of them appears as an incoming action.
     */
    public static final String POST_ACTION_RECEIVED_STORAGED_PUSH_URL = "receivedStoragedPushUrl";
    public static final String POST_ACTION_RECEIVE_LOCAL_PUSH_LIST = "receiveLocalPushList";
    public static final String POST_ACTION_SLEEP = "sleep";
    public static final String POST_ACTION_WAKE = "wake";

    //handler of the casino code, it means when you calling functions from js code
    public static final String ACTION_ADD_HISTORY_LOG = "addHistoryLog";
    /**
     * This group keeps camel-case values like most of the names above.
     */
    public static final String ACTION_READY_TO_SHOW = "readyToShow";
    public static final String ACTION_CASINO_IS_READY = "casinoIsReady";
    public static final String ACTION_RELOAD_GAME = "reloadGame";
    public static final String ACTION_TRIGGER_NORMAL_PURCHASE = "triggerNormalPurchase";
    public static final String ACTION_TRIGGER_PENDING_PURCHASE = "triggerPendingPurchase";
    public static final String ACTION_CONFIRM_PROMO = "confirmPromotion";
    public static final String ACTION_SEND_NATIVE_LOG = "sendNativeLog";
    public static final String ACTION_UPDATE_PROGRESS_BAR = "updateProgressBar";
    public static final String ACTION_SEND_FIREBASE_CRASHLYTICS_META_FLOW = "sendFirebaseCrashlyticsMetaFlow";

    /**
     * The outgoing capabilities reply and the incoming getCapabilities request use different
     * strings.
     */
    public static final String POST_ACTION_CAPABILITIES = "capabilities";
    public static final String ACTION_GET_CAPABILITIES = "getCapabilities";

    public static final String ACTION_FORCE_EXIT_APP = "forceExitApp";
    /**
     * The controller's openPopup handles this message and reads "url" from it.
     */
    public static final String ACTION_OPEN_POPUP = "openPopup";

    /**
     * The V2 keyboard names are separate values from openNativeKeyboard and closeNativeKeyboard,
     * so both versions can be told apart.
     */
    public static final String ACTION_OPEN_NATIVE_KEYBOARD_V2 = "openNativeKeyboardV2";
    public static final String ACTION_CLOSE_NATIVE_KEYBOARD_V2 = "closeNativeKeyboardV2";

    public static final String ACTION_FORCE_HIDE_NATIVE_LOADING = "forceHideNativeLoading";
    public static final String ACTION_SHOW_NATIVE_ALERT_DIALOG = "showNativeAlertDialog";
    public static final String ACTION_SHOW_NATIVE_PROGRESS_LOADING = "showNativeProgressLoading";
    public static final String ACTION_HIDE_NATIVE_LOADING = "hideNativeLoading";
    /**
     * This has the same value as POST_ACTION_ENCODE_PASSWORD; encodePassword replies under the
     * name it was called with.
     */
    public static final String ACTION_ENCODE_PW = "encodePassword";

    /**
     * updateRotation expects a "rotation" field; getRotation is answered by postRotation.
     */
    public static final String ACTION_GET_ROTATION = "getRotation";
    public static final String ACTION_UPDATE_ROTATION = "updateRotation";

    /**
     * The controller posts these three: permissions after reqFacebookPermissions, purchase results
     * from the bridge callback, and hashed passwords.
     */
    public static final String POST_ACTION_POST_FB_CUR_PERM = "currentPermissions";
    public static final String POST_ACTION_PURCHASE_RESULT = "purchaseResult";
    public static final String POST_ACTION_ENCODE_PASSWORD = "encodePassword";

    /**
     * These are field keys describing an audio asset, not message names.
     */
    public static final String AUDIO_ASSET_BASE_URL = "assetBaseURL";
    public static final String AUDIO_ASSET_URL = "url";
    public static final String AUDIO_ASSET_PATH = "path";
    public static final String AUDIO_ASSET_NAME = "name";
    public static final String AUDIO_ASSET_PACKAGE_NAME = "packName";
    public static final String AUDIO_ASSET_IS_ALL_SCENE = "isAllScene";
    public static final String AUDIO_ASSET_IS_NOT_UNLOAD = "isNotUnload";
    public static final String AUDIO_ASSET_VERSION = "version";

    /**
     * These sub-actions are plain words, so their meaning depends on the audio command that
     * carries them.
     */
    public static final String ACTION_AUDIO_DOWNLOAD = "download";
    public static final String ACTION_AUDIO_UNLOAD = "unload";
    public static final String ACTION_AUDIO_PLAY = "play";
    public static final String ACTION_AUDIO_STOP = "stop";
    public static final String ACTION_AUDIO_PAUSE = "pause";
    public static final String ACTION_AUDIO_RESUME = "resume";
    public static final String ACTION_AUDIO_SET_VOLUME = "setVolume";
    public static final String ACTION_AUDIO_SET_LOOP = "setLoop";
    public static final String ACTION_AUDIO_SET_SPEED = "setSpeed";
    public static final String ACTION_AUDIO_SET_PAUSED = "setPaused";

    /**
     * These are field keys for a single sound's properties and events.
     */
    public static final String AUDIO_SOUND_KEY = "key";
    public static final String AUDIO_SOUND_VOLUME = "volume";
    public static final String AUDIO_SOUND_IS_LOOP = "loop";
    public static final String AUDIO_SOUND_SPEED = "speed";
    public static final String AUDIO_SOUND_SOUND = "sound";
    public static final String AUDIO_SOUND_TRACK = "track";
    public static final String AUDIO_SOUND_CHANNEL = "channel";
    public static final String AUDIO_SOUND_PAUSED = "paused";
    public static final String AUDIO_SOUND_ENDED = "ended";
    public static final String AUDIO_SOUND_ID = "id";

    /**
     * These are outgoing audio, keyboard, share and tracking notifications.
     */
    public static final String POST_ACTION_AUDIO_EVENT = "audioEvent";
    public static final String POST_ACTION_AUDIO_DOWNLOADED = "audioDownloaded";
    public static final String POST_ACTION_NATIVE_KEYBOARD_EVENT = "nativeKeyboardEvent";
    public static final String POST_ACTION_COMPLETE_NATIVE_SHARE = "completeNativeShare";
    public static final String POST_ACTION_TRACK_NATIVE_EVENT = "trackNativeEvent";

    /**
     * This is the same string as ACTION_GET_ROTATION; postRotation uses it for the reply.
     */
    public static final String POST_ACTION_GET_ROTATION = "getRotation";

    /**
     * These are outgoing rewarded-video notices; they differ from the ACTION_ ad names declared
     * earlier.
     */
    public static final String POST_ACTION_REWARDED_VIDEO_AD_CLICKED = "rewardedVideoAdClicked";
    public static final String POST_ACTION_REWARDED_VIDEO_AD_REWARDED = "rewardedVideoAdRewarded";
    public static final String POST_ACTION_NOTIFY_REWARDED_VIDEO_AVAILABILITY = "notifyRewardedVideoAvailability";
    public static final String POST_ACTION_REWARDED_VIDEO_AD_SHOW_FAIL = "rewardedVideoAdShowFailed";
    public static final String POST_ACTION_REWARDED_VIDEO_AD_INIT_FAIL = "rewardedVideoAdInitFailed";

    /**
     * These are incoming requests that control a secondary web view.
     */
    public static final String ACTION_OPEN_WITH_SUBWEBVIEW = "openWithSubWebView";
    public static final String ACTION_DESTROY_SUBWEBVIEW = "destroySubWebView";
    public static final String ACTION_POST_MESSAGE_TO_EJECTA2_WEBVIEW = "postMessageToEjecta2Webview";

}
