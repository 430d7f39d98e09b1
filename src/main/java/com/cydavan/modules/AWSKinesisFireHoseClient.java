/*
 * Sends client log records to an HTTP log gateway through one shared instance. Setters store
 * session details such as user id, login state, timing, network and deep link, and getParams
 * copies them into every record along with device, store and build data. The send overloads add
 * the message, serialize the map to one JSON line and pass it to sendLog. sendLog posts it through
 * HttpClientUtils and reposts itself on the main looper with a shrinking retry count. getUrl picks
 * the gateway host from the mobile config when it is available.
 */
package com.cydavan.modules;

import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.pm.PackageInfoCompat;

import com.cydavan.BuildConfigHelper;
import com.cydavan.MainApplication;
import com.cydavan.modules.datamodules.Callback;
import com.cydavan.modules.mobileconfig.MobileConfig;
import com.cydavan.modules.utils.HttpClientUtils;
import com.cydavan.modules.utils.PlatformHelper;
import netutil.CommonUtils;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import device.DeviceInfo;

public class AWSKinesisFireHoseClient {

    private final String TAG = "FireHoseClient";
    /**
     * Fixed at construction from the build flavor, e.g. "qa" gives "/client-log/qa/ddc2/error";
     * getUrl puts a host in front of it on each attempt.
     */
    private final String gatewayPath;

    private String uid = "";
    /**
     * Reported as-is in every record until setLoginState is called.
     */
    private String loginState = "ST_NONE";
    private boolean isEjecta2 = false;
    private String webViewVersion = "";
    private String authAs = "";
    private String pushDeviceToken = "";
    private String networkType = "";
    private String alsKey = "";
    private String deepLinkUrl = "";
    /**
     * Sent as decimal strings; 0 means the setter was never called.
     */
    private long activateTime = 0;
    private long inactivateTime = 0;

    private AWSKinesisFireHoseClient() {
        String baseUrl;
        String flavor = BuildConfigHelper.getFlavor();

        // Any flavor other than the listed cases falls back to the "dev" path segment.
        switch (flavor) {
            case "prod":
                baseUrl = "prod";
                break;
            case "qa":
            case "slot_qa":
                baseUrl = "qa";
                break;
            default:
                baseUrl = "dev";
                break;
        }

        gatewayPath = "/client-log/" + baseUrl + "/ddc2/error";
    }

    /**
     * Created when the class is initialized; its constructor calls getFlavor, which triggers
     * BuildConfigHelper's static initializer.
     */
    private static final AWSKinesisFireHoseClient INSTANCE = new AWSKinesisFireHoseClient();

    public static AWSKinesisFireHoseClient getInstance() {
        return INSTANCE;
    }

    public void isEjecta2(boolean flag) {
        isEjecta2 = flag;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setLoginState(String loginState) {
        this.loginState = loginState;
    }

    public void setPushDeviceToken(String pushDeviceToken) {
        this.pushDeviceToken = pushDeviceToken;
    }

    public void setActivateTime(long activateTime) {
        this.activateTime = activateTime;
    }

    public void setInactivateTime(long inactivateTime) {
        this.inactivateTime = inactivateTime;
    }

    public void setWebViewVersion(String webViewVersion) {
        this.webViewVersion = webViewVersion;
    }

    public void setAuthAs(String authAs) {
        this.authAs = authAs;
    }

    public void setNetworkType(String networkType) {
        this.networkType = networkType;
    }

    public void setAppLaunchingKey(String alsKey) {
        this.alsKey = alsKey;
    }

    public void setDeepLinkUrl(String deepLinkUrl) {
        this.deepLinkUrl = deepLinkUrl;
    }

    public enum LogType {
        MONITORING("monitoring"),
        ERROR("error"),
        DEBUG("debug");

        /**
         * Keyed by label, because toString is overridden, not by constant name, so "error"
         * resolves but "ERROR" does not.
         */
        private static final Map<String, LogType> LABEL_MAP = new HashMap<>();

        static {
            for (LogType logType : values()) {
                LABEL_MAP.put(logType.toString(), logType);
            }
        }

        private final String logLabel;

        LogType(String logLabel) {
            this.logLabel = logLabel;
        }

        /*
            @param logLabel String
        */
        public static LogType valueOfLabel(String logLabel) {
            // Unknown labels and null map to ERROR; for example "warn" yields ERROR and "debug"
            // yields DEBUG.
            return LABEL_MAP.get(logLabel) == null ? ERROR : LABEL_MAP.get(logLabel);
        }

        @Override
        public String toString() {
            return logLabel;
        }
    }

    public void send(LogType logType, String message, String logKey) {
        send(logType, message, logKey, null);
    }

    /***
     * data send to server
     *
     * @param logType  logLevel
     * @param message message
     * @param logKey logKey
     * @param callback callback
     */
    public void send(LogType logType, String message, String logKey, Callback callback) {
        try {
            // The key is prefixed, so logKey "Crash" becomes "DDC2_ANDROID_NATIVE_LOG_Crash", and
            // getParams sets "m" to, e.g., "log_error".
            HashMap<String, String> linkedHashMap = getParams(logType.toString(), "DDC2_ANDROID_NATIVE_LOG_" + logKey);
            linkedHashMap.put("msg", message);
            // The trailing newline ends the record, so each POST body is one newline-terminated
            // JSON object.
            String data = new Gson().toJson(linkedHashMap) + "\n";

            // 3 is the retry budget that sendLog counts down. Any exception before this call is
            // only logged, and the callback then never runs.
            sendLog(data, 3, callback);
        } catch (Exception e) {
            Log.d(TAG, e.toString());
        }
    }

    /*
        @param logType LogType
        @param messageMap HashMap
        @param logKey String
    */
    public void send(LogType logType, HashMap<String, String> messageMap, String logKey) {
        try {
            Gson gson = new Gson();
            // The map is encoded to a JSON string first and then stored as the string value of
            // "msg", so the body carries nested JSON escaped inside a string.
            String msgStr = gson.toJson(messageMap);

            HashMap<String, String> linkedHashMap = getParams(logType.toString(), "DDC2_ANDROID_NATIVE_LOG_" + logKey);
            linkedHashMap.put("msg", msgStr);
            String data = gson.toJson(linkedHashMap) + "\n";

            // No callback is passed, so completion cannot be observed through this overload.
            sendLog(data, 3, null);
        } catch (Exception e) {
            Log.d(TAG, e.toString());
        }
    }

    /**
     * @param logType logType
     * @param logkey  logkey
     * @return default data
     */
    private HashMap<String, String> getParams(String logType, String logkey) {
        HashMap<String, String> linkedHashMap = new HashMap<>();
        linkedHashMap.put("m", "log_" + logType);
        linkedHashMap.put("key", logkey);
        linkedHashMap.put("uid", uid);

        // Store version codes are added only for the matching platform; if a package is not
        // installed, getPackageInfo throws and only that entry is left out.
        if (PlatformHelper.getPlatform().isGoogle()) {
            try {
                linkedHashMap.put("googlePlayService", String.valueOf(PackageInfoCompat.getLongVersionCode(MainApplication.getContext().getPackageManager().getPackageInfo("com.google.android.gms", 0))));
                linkedHashMap.put("googlePlayStore", String.valueOf(PackageInfoCompat.getLongVersionCode(MainApplication.getContext().getPackageManager().getPackageInfo("com.android.vending", 0))));
            } catch (Exception e) {
                Log.d(TAG, e.toString());
            }
        } else if (PlatformHelper.getPlatform().isSamsung()) {
            try {
                linkedHashMap.put("galaxyStore", String.valueOf(PackageInfoCompat.getLongVersionCode(MainApplication.getContext().getPackageManager().getPackageInfo("com.sec.android.app.samsungapps", 0))));
            } catch (Exception e) {
                Log.d(TAG, e.toString());
            }
        }

        linkedHashMap.put("processor", PlatformHelper.getProcessor());
        linkedHashMap.put("client_type", "mobile");
        linkedHashMap.put("device_type", Build.MODEL);
        linkedHashMap.put("device_code", Build.DEVICE);
        linkedHashMap.put("udid", DeviceInfo.udid);
        linkedHashMap.put("client_ver", BuildConfigHelper.getVersionName());
        // Appends a fixed "_64" to the API level, e.g. SDK 33 gives "33_64".
        linkedHashMap.put("os", Build.VERSION.SDK_INT + "_64");
        linkedHashMap.put("activateTime", String.valueOf(activateTime));
        linkedHashMap.put("inactivateTime", String.valueOf(inactivateTime));
        linkedHashMap.put("loginState", loginState);
        linkedHashMap.put("isEjecta2", String.valueOf(isEjecta2));
        // webview_ver is omitted whenever isEjecta2 is set.
        if (!isEjecta2) {
            linkedHashMap.put("webview_ver", String.valueOf(webViewVersion));
        }
        linkedHashMap.put("authAs", authAs);
        linkedHashMap.put("networkType", networkType);
        linkedHashMap.put("alskey", alsKey);


        if (!CommonUtils.isBlank(deepLinkUrl)) {
            linkedHashMap.put("deepLinkUrl", deepLinkUrl);
        }

        long unixtime = System.currentTimeMillis();
        Date date = new Date(unixtime);
        // Locale.US and UTC keep the date text the same across device locales and time zones.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        String formattedDate = simpleDateFormat.format(date);

        linkedHashMap.put("unixtime", String.valueOf(unixtime));
        linkedHashMap.put("date", formattedDate);

        try {
            // If this lookup throws, the catch simply leaves isGooglePlayOnPC out; the key is only
            // ever written as "true".
            PackageManager pm = MainApplication.getActivity().getPackageManager();
            if (pm.hasSystemFeature("com.google.android.play.feature.HPE_EXPERIENCE")) {
                linkedHashMap.put("isGooglePlayOnPC", "true");
            }
        } catch (Exception ignored) {
            // ignore
        }

        try {
            // isPushEnabled is likewise left out if the check throws.
            boolean pushEnabled = NotificationManagerCompat.from(MainApplication.getContext()).areNotificationsEnabled();
            linkedHashMap.put("isPushEnabled", String.valueOf(pushEnabled));
        } catch (Exception ignored) {
            // ignore
        }

        return linkedHashMap;
    }

    /**
     * @param data     data
     * @param count    init count
     * @param callback callback
     */
    private void sendLog(final String data, final int count, final Callback callback) {
        // Each attempt calls getUrl again, so a gateway domain that arrives from the mobile config
        // between retries is used.
        HttpClientUtils.getInstance().sendPost(getUrl(), data, (statusCode, responseData) -> {
            // A completed response other than 200 retries while count is at least 1. Starting from
            // 3, repeated non-200 answers run with counts 3, 2, 1 and 0, which makes four
            // attempts, and the callback fires on the one with count 0.
            if (statusCode != 200 && count >= 1) {
                // Posting to the main looper runs the retry after this handler returns, instead of
                // calling sendLog from inside it.
                new Handler(Looper.getMainLooper()).post(() -> sendLog(data, count - 1, callback));
            } else {
                if (callback != null) {
                    callback.invoke();
                }
            }

            // Logged whenever this handler runs, including non-200 responses that were retried.
            Log.d(TAG, "SUCCESS!! sendLog");
        }, (statusCode, responseData) -> {
            // Failures stop one step earlier: counts 3, 2 and 1 give three attempts, and the
            // callback fires on the attempt with count 1.
            if (count - 1 < 1) {
                if (callback != null) {
                    callback.invoke();
                }
            } else {
                new Handler(Looper.getMainLooper()).post(() -> sendLog(data, count - 1, callback));
            }

            Log.d(TAG, "FAILED!! sendLog");
        });
    }

    private String getUrl() {
        try {
            // Falls back to the built-in host when config data is not loaded, the domain is blank,
            // or reading it throws.
            if (MobileConfig.MobileConfigHolder.instance.configData != null) {
                String url = MobileConfig.MobileConfigHolder.instance.configData.getLogGatewayDomain();

                if (!CommonUtils.isBlank(url)) {
                    return url + gatewayPath;
                }
            }
        } catch (Exception e) {
            Log.d(TAG, e.toString());
        }

        return "https://log-gateway.example" + gatewayPath;
    }
}
