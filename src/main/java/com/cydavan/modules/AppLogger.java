package com.cydavan.modules;

import android.os.Build;
import android.util.Log;

import com.cydavan.modules.mobileconfig.MobileConfig;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedList;
import java.util.Locale;

import netutil.CommonUtils;

/**
 * Process-wide logging front: log lines go to the log gateway ({@link ClientLogger}), exceptions and
 * context keys to Crashlytics. It keeps the recent history messages and meta flows in memory.
 */
public final class AppLogger {
    private static final String TAG = "AppLogger";
    private static final int MAX_BUF_SIZE = 30;
    private static final int EXTRACT_STACK_TRACE_CNT = 5;
    private static AppLogger instance;

    private final Deque<String> metaflowDeque = new LinkedList<>();
    private final ArrayList<String> activeLogBuf = new ArrayList<>(MAX_BUF_SIZE);

    public static synchronized AppLogger getInstance() {
        if (instance == null) {
            instance = new AppLogger();
        }
        return instance;
    }

    // region log lines

    /**
     * A trace of what the app is doing: kept as a Crashlytics breadcrumb, not sent to the gateway.
     */
    public void log(String message) {
        recordAction(message);
    }

    public void log(String message, String key) {
        log(ClientLogger.LogCategory.MONITORING, message, key);
    }

    /**
     * Sends one line to the log gateway. On devices of the config's sendTempLogWhiteList the history
     * buffer follows the message after "::".
     */
    public void log(ClientLogger.LogCategory category, String message, String key) {
        try {
            String text = isSendableTempLog() ? message + "::" + activeLogBuf : message;
            ClientLogger.sInstance.sendLog(category, text, key);
        } catch (Exception e) {
            Log.d(TAG, "log: " + e);
        }
    }

    public void logMessage(String message, String key) {
        log(ClientLogger.LogCategory.MONITORING, message, key);
    }

    public void logInfo(String message, String key) {
        log(ClientLogger.LogCategory.MONITORING, message, key);
    }

    public void sendInfo(String message, String key) {
        log(ClientLogger.LogCategory.MONITORING, message, key);
    }

    public void logWarning(String message, String key) {
        log(ClientLogger.LogCategory.DEBUG, message, key);
    }

    public void logError(String message, String key) {
        log(ClientLogger.LogCategory.ERROR, message, key);
    }

    public void sendError(String message, String key) {
        log(ClientLogger.LogCategory.ERROR, message, key);
    }

    public void reportException(String message, String key) {
        log(ClientLogger.LogCategory.ERROR, message, key);
    }

    public void logException(String message, String key) {
        log(ClientLogger.LogCategory.ERROR, message, key);
    }

    public void logException(Throwable t) {
        logException(t, "");
    }

    /**
     * Records the exception in Crashlytics and sends its message with the first frames of its
     * stack trace to the log gateway.
     */
    public void logException(Throwable t, String key) {
        if (t == null) {
            return;
        }
        recordException(t);
        log(ClientLogger.LogCategory.ERROR, t + extractExceptionStack(t.getStackTrace()), key);
    }

    public void recordException(Throwable t) {
        try {
            FirebaseCrashlytics.getInstance().recordException(t);
        } catch (Exception e) {
            Log.d(TAG, "recordException: " + e);
        }
    }

    public void error(Throwable t, String key) {
        logException(t, key);
    }

    public void logEvent(String name) {
        addHistoryLog(name);
        recordAction(name);
    }

    public static void recordAction(String action) {
        try {
            FirebaseCrashlytics.getInstance().log(action);
        } catch (Exception e) {
            Log.d(TAG, "recordAction: " + e);
        }
    }

    public static void recordEvent(String event) {
        recordAction(event);
    }

    public static void warn(String tag, String message) {
        Log.w(tag, message);
    }

    /**
     * Formats at most five frames inside brackets.
     */
    private static String extractExceptionStack(StackTraceElement[] stackTrace) {
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < stackTrace.length && i < EXTRACT_STACK_TRACE_CNT; i++) {
            if (i > 0) {
                sb.append(" | ");
            }
            sb.append(stackTrace[i].getClassName()).append('.').append(stackTrace[i].getMethodName())
                    .append(':').append(stackTrace[i].getLineNumber());
        }
        return sb.append(']').toString();
    }

    // endregion

    // region history

    /**
     * Blank messages are ignored and an immediate repeat is stored once; the buffer keeps the last
     * 30 messages.
     */
    public synchronized void addHistoryLog(String msg) {
        if (CommonUtils.isBlank(msg)) {
            return;
        }
        if (!activeLogBuf.isEmpty() && CommonUtils.equalsSafe(activeLogBuf.get(activeLogBuf.size() - 1), msg)) {
            return;
        }
        if (activeLogBuf.size() >= MAX_BUF_SIZE) {
            activeLogBuf.remove(0);
        }
        activeLogBuf.add(msg);
    }

    /**
     * Keeps at most 10 meta flows, newest first, mirrored to the Crashlytics keys
     * meta_flow_0..meta_flow_9.
     */
    public synchronized void sendMetaFlow(String metaFlow) {
        if (metaflowDeque.size() >= 10) {
            metaflowDeque.pollLast();
        }
        metaflowDeque.offerFirst(metaFlow);
        int i = 0;
        for (String value : metaflowDeque) {
            setCustomKey("meta_flow_" + i++, value);
        }
    }

    /**
     * True when an entry of the config's sendTempLogWhiteList matches this device's manufacturer
     * and device code, and its apiLevel is absent, 0 or this API level.
     */
    private boolean isSendableTempLog() {
        try {
            MobileConfig.ConfigJsonData config = MobileConfig.MobileConfigHolder.instance.configData;
            JsonArray whiteList = config == null ? null : config.getSendTempLogWhiteList();
            if (whiteList == null) {
                return false;
            }
            String manufacturer = Build.MANUFACTURER.toLowerCase(Locale.ROOT);
            String device = Build.DEVICE.toLowerCase(Locale.ROOT);
            for (JsonElement element : whiteList) {
                if (element.isJsonObject()) {
                    String assumedManufacturer = element.getAsJsonObject().get("manufacturer").getAsString().toLowerCase(Locale.ROOT);
                    String assumedCode = element.getAsJsonObject().get("code").getAsString().toLowerCase(Locale.ROOT);
                    JsonElement apiLevel = element.getAsJsonObject().get("apiLevel");
                    int assumedApiLevel = apiLevel == null ? 0 : CommonUtils.parseToInt(apiLevel.getAsString(), 0);
                    if (assumedManufacturer.equals(manufacturer) && assumedCode.equals(device)
                            && (assumedApiLevel == 0 || assumedApiLevel == Build.VERSION.SDK_INT)) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    // endregion

    // region context of every log line

    private static void setCustomKey(String key, String value) {
        try {
            FirebaseCrashlytics.getInstance().setCustomKey(key, value);
        } catch (Exception e) {
            Log.d(TAG, "setCustomKey " + key + ": " + e);
        }
    }

    public void setUserId(String uid) {
        ClientLogger.sInstance.userId = uid;
        try {
            FirebaseCrashlytics.getInstance().setUserId(uid);
        } catch (Exception e) {
            Log.d(TAG, "setUserId: " + e);
        }
    }

    public void clearUserId() {
        setUserId("");
        setDeepLinkUrl("");
    }

    public void setLoginState(String loginState) {
        ClientLogger.sInstance.loginState = loginState;
        setCustomKey("loginState", loginState);
    }

    public void setAlsKey(String alsKey) {
        ClientLogger.sInstance.alsKey = alsKey;
        setCustomKey("alsKey", alsKey);
    }

    public void setDeepLinkUrl(String deepLinkUrl) {
        ClientLogger.sInstance.deepLinkUrl = deepLinkUrl;
        setCustomKey("deepLinkUrl", deepLinkUrl);
    }

    public void onAuthTypeChanged(String authType) {
        ClientLogger.sInstance.authMode = authType;
        setCustomKey("authAs", authType);
    }

    public void setEjecta2Enabled(boolean enabled) {
        ClientLogger.sInstance.ejecta2Enabled = enabled;
        setCustomKey("isEjecta2", String.valueOf(enabled));
    }

    // endregion
}
