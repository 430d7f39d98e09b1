/*
 * Collects diagnostic context for the app and forwards it to two sinks: Firebase Crashlytics
 * custom keys and exception reports, and the Kinesis Firehose client singleton. Callers get the
 * shared instance through getInstance, push context values through the setters, and report errors
 * or messages through the send methods. All the send methods end in the three-argument or the
 * callback variant of sendAWSKinesisFireHose. Each sink call has its own try block, so a failure
 * in one sink never stops the other. A rolling history buffer fed by addHistoryLog is attached to
 * Kinesis messages only on devices matched by a remote whitelist.
 */
package com.cydavan.modules;

import android.os.Build;
import android.util.Log;

import com.cydavan.modules.datamodules.Callback;
import com.cydavan.modules.mobileconfig.MobileConfig;
import netutil.CommonUtils;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedList;
import java.util.Locale;

public class LogWrapper {
    private final static String TAG = LogWrapper.class.getName();
    /**
     * Created on the first getInstance call and reused after that, so the buffers and sendable
     * flags below are shared by every caller.
     */
    private static LogWrapper instance;
    // key : 로컬 메타플로우 / value : 텍스트 값, 10개까지 표기
    private Deque<String> metaflowDeque = new LinkedList<String>();

    // 로컬
    private int MAX_BUF_SIZE = 30;
    /**
     * Upper bound on how many stack frames extractExceptionStack writes into a Kinesis error
     * message.
     */
    private final int EXTRACT_STACK_TRACE_CNT = 5;
    /**
     * Rolling history of recent messages with the oldest at index 0, kept at MAX_BUF_SIZE entries
     * or fewer by addHistoryLog. Its List.toString form is what gets appended to Kinesis messages.
     */
    private ArrayList<String> activeLogBuf = new ArrayList<String>(MAX_BUF_SIZE);

    /**
     * Set to false by the first exception thrown from either Kinesis send variant and never set
     * back in this class, so every later Kinesis send becomes a no-op.
     */
    private boolean isSendableKinesis = true;
    /**
     * Set to false by the first exception from recordException and never reset, after which
     * sendCrashlytics does nothing.
     */
    private boolean isSendableCrashlytics = true;

    public static LogWrapper getInstance() {
        if(instance == null) {
            instance = new LogWrapper();
        }
        return instance;
    }


    /**
     * Keeps the 10 most recent entries newest-first and rewrites every meta_flow_N Crashlytics key
     * on each call, so meta_flow_0 holds the value just recorded.
     */
    public void recordMetaFlow(String metaFlow) {
        final int SIZE = 10;
        try {
            // key : 로컬 메타 플로우
            if (metaflowDeque.size() >= SIZE) {
                String removedElement = metaflowDeque.pollLast();
                Log.d(TAG, "removedElement: "  + removedElement);
            }
            metaflowDeque.offerFirst(metaFlow);

            // value : 실제 메타 플로우 값
            String[] versions = metaflowDeque.toArray(new String[metaflowDeque.size()]);
            for (int i = 0; i < versions.length; i++) {
                String key = "meta_flow_" + i;
                String value = versions[i];
                FirebaseCrashlytics.getInstance().setCustomKey(key, value);
            }
        } catch (Exception e) {
            Log.d(TAG, "e : " + e.toString());
        }
    }

    public void addHistoryLog(String msg) {
        // Messages rejected by CommonUtils.isBlank are not recorded.
        if (CommonUtils.isBlank(msg)) {
            return;
        }

        // Below capacity, a message equal to the last stored one is skipped, so a run of identical
        // consecutive messages is stored once.
        if (activeLogBuf.size() < MAX_BUF_SIZE) {
            if (!activeLogBuf.isEmpty()) {
                if (!CommonUtils.equalsSafe(activeLogBuf.get(activeLogBuf.size()-1), msg)) {
                    activeLogBuf.add(msg);
                }
            } else {
                activeLogBuf.add(msg);
            }
        } else {
            // At capacity the oldest entry is removed and the new one appended without the
            // duplicate check, so the size stays at MAX_BUF_SIZE.
            activeLogBuf.remove(0);
            activeLogBuf.add(msg);
        }
    }

    /**
     * [Kinesis] Ejecta2 여부를 설정한다.
     *
     * @param isEjecta
     */
    public void isEjecta2(boolean isEjecta) {
        try {
            AWSKinesisFireHoseClient.getInstance().isEjecta2(isEjecta);
        } catch (Exception e) {
            Log.d(TAG, "isEjecta2:" + e.toString());
        }
    }

    /**
     * [Kinesis] uid를 설정한다.
     *
     * @param uid
     */
    public void setUid(String uid) {
        try {
            AWSKinesisFireHoseClient.getInstance().setUid(uid);
        } catch (Exception e) {
            Log.d(TAG, "setUid:" + e.toString());
        }
    }

    /**
     * [Firebase Crashlytics, Kinesis] login 상태값을 설정한다.
     *
     * @param loginState
     */
    public void setLoginState(String loginState) {
        try {
            FirebaseCrashlytics.getInstance().setCustomKey("loginState", loginState);
        } catch (Exception e) {
            Log.d(TAG, "setLoginState to Crashlytics:" + e.toString());
        }

        try {
            AWSKinesisFireHoseClient.getInstance().setLoginState(loginState);
        } catch (Exception e) {
            Log.d(TAG, "setLoginState to Kinesis:" + e.toString());
        }
    }

    /**
     * [Firebase Crashlytics] udid를 설정한다.
     *
     * @param udid
     */
    public void setUdid(String udid) {
        try {
            FirebaseCrashlytics.getInstance().setCustomKey("udid", udid);
        } catch (Exception e) {
            Log.d(TAG, "setUdid to Crashlytics:" + e.toString());
        }
    }


    /**
     * [Kinesis] push device token 값을 설정한다.
     *
     * @param pushDeviceToken
     */
    public void setPushDeviceToken(String pushDeviceToken) {
        try {
            AWSKinesisFireHoseClient.getInstance().setPushDeviceToken(pushDeviceToken);
        } catch (Exception e) {
            Log.d(TAG, "setPushDeviceToken to Kinesis:" + e.toString());
        }
    }

    /**
     * [Kinesis, Firebase Crashlytics] WebView 버전 정보를 설정한다.
     *
     * @param webViewVersion
     */
    public void setWebViewVersion(String webViewVersion) {
        try {
            AWSKinesisFireHoseClient.getInstance().setWebViewVersion(webViewVersion);
        } catch (Exception e) {
            Log.d(TAG, "setWebViewVersion to Kinesis:" + e.toString());
        }

        try {
            FirebaseCrashlytics.getInstance().setCustomKey("webViewVersion", webViewVersion);
        } catch (Exception e) {
            Log.d(TAG, "setUdid to Crashlytics:" + e.toString());
        }
    }

    /**
     * [Kinesis, Firebase Crashlytics] authAs 정보를 설정한다.
     *
     * @param authAs
     */
    public void setAuthAs(String authAs) {
        try {
            AWSKinesisFireHoseClient.getInstance().setAuthAs(authAs);
        } catch (Exception e) {
            Log.d(TAG, "setAuthAs to Kinesis:" + e.toString());
        }

        try {
            FirebaseCrashlytics.getInstance().setCustomKey("authAs", authAs);
        } catch (Exception e) {
            Log.d(TAG, "setAuthAs to Crashlytics:" + e.toString());
        }
    }

    /**
     * [Kinesis, Firebase Crashlytics] NETWORK TYPE를 설정한다.
     *
     * @param networkType
     */
    public void setNetworkType(String networkType) {
        try {
            AWSKinesisFireHoseClient.getInstance().setNetworkType(networkType);
        } catch (Exception e) {
            Log.d(TAG, "setNetworkType to Kinesis:" + e.toString());
        }

        try {
            FirebaseCrashlytics.getInstance().setCustomKey("networkType", networkType);
        } catch (Exception e) {
            Log.d(TAG, "setNetworkType to Crashlytics:" + e.toString());
        }
    }

    /**
     * [Kinesis, Firebase Crashlytics] App Launching Key(ALS key)를 설정한다.
     *
     * @param alsKey
     */
    public void setAppLaunchingKey(String alsKey) {
        try {
            AWSKinesisFireHoseClient.getInstance().setAppLaunchingKey(alsKey);
        } catch (Exception e) {
            Log.d(TAG, "setAppLaunchingKey to Kinesis:" + e.toString());
        }

        try {
            FirebaseCrashlytics.getInstance().setCustomKey("alsKey", alsKey);
        } catch (Exception e) {
            Log.d(TAG, "setAppLaunchingKey to crashlytics" + e.toString());
        }
    }


    /**
     * [Kinesis, Firebase Crashlytics] Deep Link Uri를 설정한다.
     *
     * @param deepLinkUri
     */
    public void setDeepLinkUrl(String deepLinkUri) {
        try {
            AWSKinesisFireHoseClient.getInstance().setDeepLinkUrl(deepLinkUri);
        } catch (Exception e) {
            Log.d(TAG, "setDeepLinkUrl to Kinesis:" + e.toString());
        }

        try {
            FirebaseCrashlytics.getInstance().setCustomKey("deepLinkUrl", deepLinkUri);
        } catch (Exception e) {
            Log.d(TAG, "setDeepLinkUrl to crashlytics:" + e.toString());
        }
    }
    public void clearUidAndDeepLinkUrlForLogout() {
        // Passes empty strings through the regular setters: the uid is blanked on Kinesis, and the
        // deep link is blanked on both Kinesis and Crashlytics.
        setUid("");
        setDeepLinkUrl("");
    }

    /**
     * [Kinesis, Firebase Crashlytics] Activity Pause 시에 호출한다. 마지막으로 비활성화 된 시간을 기록한다.
     *
     */
    public void pause() {
        // One timestamp is read and given to both sinks, so their recorded inactivate times match.
        long currentTime = System.currentTimeMillis();

        try {
            FirebaseCrashlytics.getInstance().setCustomKey("inactivateTime", currentTime);
        } catch (Exception e) {
            Log.d(TAG, "pause:" + e.toString());
        }

        try {
            AWSKinesisFireHoseClient.getInstance().setInactivateTime(currentTime);
        } catch (Exception e) {
            Log.d(TAG, "pause:" + e.toString());
        }
    }

    /**
     * [Kinesis, Firebase Crashlytics] Activity Resume 시에 호출한다. 마지막으로 활성화 된 시간을 기록한다.
     *
     */
    public void resume() {
        // One timestamp is shared by both sinks, as in pause.
        long currentTime = System.currentTimeMillis();
        try {
            FirebaseCrashlytics.getInstance().setCustomKey("activateTime", currentTime);
        } catch (Exception e) {
            Log.d(TAG, "resume:" + e.toString());
        }

        try {
            AWSKinesisFireHoseClient.getInstance().setActivateTime(currentTime);
        } catch (Exception e) {
            Log.d(TAG, "resume:" + e.toString());
        }
    }


    /**
     * [Kinesis, Firebase Crashlytics] 모든 로그 채널에 전송한다.
     *
     * @param t
     * @param pCode
     */
    public void sendAll(Throwable t, String pCode) {
        // Crashlytics is sent first. Both senders catch their own failures, so the Kinesis send
        // still runs when Crashlytics fails.
        sendCrashlytics(t);
        sendAWSKinesisFireHose(t, pCode);
    }

    /**
     * [Firebase Crashlytics] 크래쉬 로그를 전송한다.
     *
     * @param t
     */
    public void sendCrashlytics(Throwable t) {
        // Skipped once any earlier recordException call has thrown.
        if (isSendableCrashlytics == true) {
            try {
                FirebaseCrashlytics.getInstance().recordException(t);
            } catch (Exception e) {
                isSendableCrashlytics = false;
                Log.d(TAG, "sendCrashlytics:" + e.toString());
            }
        }
    }

    /**
     * [Kinesis] 에러 로그를 전송한다.
     *
     * @param t
     * @param pCode
     */
    public void sendAWSKinesisFireHose(Throwable t) {
        // Sends with an empty pCode.
        sendAWSKinesisFireHose(t, "");
    }

    public void sendAWSKinesisFireHose(Throwable t, String pCode) {
        // A null throwable, or one with no stack frames, sends nothing. Otherwise the throwable's
        // message followed by its top frames goes out as an ERROR log.
        if (t == null) return;

        StackTraceElement[] stackTrace = t.getStackTrace();
        if (stackTrace.length < 1) return;

        String message = t.getMessage() + this.extractExceptionStack(stackTrace);

        sendAWSKinesisFireHoseForError(message, pCode);
    }

    private String extractExceptionStack(StackTraceElement[] stackTrace) {
        // Writes at most EXTRACT_STACK_TRACE_CNT frames inside square brackets, each as
        // class.method:line followed by a dash and more text. A " | " separator follows each of
        // the first four frames. A null array yields an empty string.
        StringBuffer sb = new StringBuffer();
        if (stackTrace != null) {
            sb.append("[");
            int length = stackTrace.length;
            for (int i = 0; i < length; i++) {
                if (i < EXTRACT_STACK_TRACE_CNT) {
                    sb.append(stackTrace[i].getClassName());
                    sb.append(".");
                    sb.append(stackTrace[i].getMethodName());
                    sb.append(":");
                    sb.append(stackTrace[i].getLineNumber());
                    sb.append("-");
                    sb.append(stackTrace[i].getClass());
                    if (i < EXTRACT_STACK_TRACE_CNT-1) {
                        sb.append(" | ");
                    }
                } else {
                    // Frames past the limit are not read.
                    break;
                }
            }
            sb.append("]");
        }
        return sb.toString();
    }

    /**
     * [Kinesis] 모니터링 로그를 전송한다.
     *
     * @param message
     * @param pCode
     */
    public void sendAWSKinesisFireHoseForMonitoring(String message, String pCode) {
        sendAWSKinesisFireHose(AWSKinesisFireHoseClient.LogType.MONITORING, message, pCode);
    }

    /**
     * [Kinesis] 에러 로그를 전송한다.
     *
     * @param message
     * @param pCode
     */
    public void sendAWSKinesisFireHoseForError(String message, String pCode) {
        sendAWSKinesisFireHose(AWSKinesisFireHoseClient.LogType.ERROR, message, pCode);
    }

    /**
     * [Kinesis] 디버그 로그를 전송한다.
     *
     * @param message
     * @param pCode
     */
    public void sendAWSKinesisFireHoseForDebug(String message, String pCode) {
        sendAWSKinesisFireHose(AWSKinesisFireHoseClient.LogType.DEBUG, message, pCode);
    }

    /**
     * [Kinesis] 로그를 전송한다.
     *
     * @param logType
     * @param message
     * @param pCode
     */
    public void sendAWSKinesisFireHose(AWSKinesisFireHoseClient.LogType logType, String message, String pCode) {
        // When isSendableTempLog approves the device, the history buffer is appended after "::".
        // Example: message "E1" with buffer entries home and cart is sent as "E1::[home, cart]".
        if (isSendableKinesis == true) {
            try {
                if (isSendableTempLog()) {
                    AWSKinesisFireHoseClient.getInstance().send(logType, message + "::" + activeLogBuf.toString(), pCode);
                } else {
                    AWSKinesisFireHoseClient.getInstance().send(logType, message, pCode);
                }
            } catch (Exception e) {
                // Any failure turns Kinesis sending off for every later call on this instance,
                // including calls to the callback variant.
                isSendableKinesis = false;
            }
        }
    }

    public void sendAWSKinesisFireHoseForMonitoring(String message, String pCode, Callback callback) {
        sendAWSKinesisFireHose(AWSKinesisFireHoseClient.LogType.MONITORING, message, pCode, callback);
    }

    public void sendAWSKinesisFireHoseForError(String message, String pCode, Callback callback) {
        sendAWSKinesisFireHose(AWSKinesisFireHoseClient.LogType.ERROR, message, pCode, callback);
    }

    public void sendAWSKinesisFireHoseForDebug(String message, String pCode, Callback callback) {
        sendAWSKinesisFireHose(AWSKinesisFireHoseClient.LogType.DEBUG, message, pCode, callback);
    }

    public void sendAWSKinesisFireHose(AWSKinesisFireHoseClient.LogType logType, String message, String pCode, Callback callback) {
        // Follows the same path as the three-argument variant and also hands the callback to the
        // client. When Kinesis is disabled, nothing is sent and the callback is not handed on.
        if (isSendableKinesis == true) {
            try {
                if (isSendableTempLog()) {
                    AWSKinesisFireHoseClient.getInstance().send(logType, message + "::" + activeLogBuf.toString(), pCode, callback);
                } else {
                    AWSKinesisFireHoseClient.getInstance().send(logType, message, pCode, callback);
                }
            } catch (Exception e) {
                isSendableKinesis = false;
            }
        }
    }

    /**
     * 임시 로그 전송 가능 여부 조사
     * @return 임시 로그 전송 가능 여부
     */
    private boolean isSendableTempLog() {
        // Returns true only when the mobile config is loaded and a whitelist entry matches this
        // device's manufacturer and device code case-insensitively. That entry's apiLevel must
        // also be absent, 0, or equal to the running SDK level.
        boolean isSendableTempLog = false;

        try {
            // Until the mobile config holder has an instance, the history buffer is not attached.
            if (MobileConfig.MobileConfigHolder.instance == null) {
                return false;
            }
            JsonArray sendTempLogWhiteListJsonArray = MobileConfig.MobileConfigHolder.instance.configData.getSendTempLogWhiteList();

            if (sendTempLogWhiteListJsonArray != null && sendTempLogWhiteListJsonArray.size() > 0) {
                String manufacturer = Build.MANUFACTURER.toLowerCase(Locale.ROOT);
                String device = Build.DEVICE.toLowerCase(Locale.ROOT);

                for (JsonElement sendTempLogWhiteListElement : sendTempLogWhiteListJsonArray){
                    // Elements that are not JSON objects are skipped.
                    if (sendTempLogWhiteListElement.isJsonObject()){
                        // An object entry without manufacturer or code throws here, and the catch
                        // below makes the whole result false.
                        String assumedManufacturer =
                                sendTempLogWhiteListElement.getAsJsonObject().get("manufacturer").getAsString().toLowerCase(Locale.ROOT);
                        String assumedCode =
                                sendTempLogWhiteListElement.getAsJsonObject().get("code").getAsString().toLowerCase(Locale.ROOT);

                        JsonElement assumedApiLevelJsonElement = sendTempLogWhiteListElement.getAsJsonObject().get("apiLevel");
                        // 0 means any API level. It stays 0 when apiLevel is absent, and the parse
                        // is given 0 as its fallback.
                        int assumedApiLevel = 0;
                        if (assumedApiLevelJsonElement != null) {
                            assumedApiLevel = CommonUtils.parseToInt(assumedApiLevelJsonElement.getAsString(), 0);
                        }

                        // Example: the entry {manufacturer: Samsung, code: A52, apiLevel: 33}
                        // matches a device reporting samsung and a52 only on SDK 33. With apiLevel
                        // omitted, it matches on any SDK.
                        if (assumedManufacturer.equals(manufacturer) && assumedCode.equals(device)) {
                            if (assumedApiLevel == 0 || assumedApiLevel == Build.VERSION.SDK_INT) {
                                isSendableTempLog = true;
                                break;
                            }
                        }
                    }
                }
            }

            return isSendableTempLog;
        } catch (Exception e) {
            return false;
        }
    }
}
