/*
 * Collects analytics as named events, each a map of description keys to values. It sends them
 * either as JSON through the game bridge as a session-logger call or, when local logging is on, to
 * timestamped files on external storage. Callers add descriptions with addEventDescription, native
 * code adds delimited triples that are merged in just before each send, and log or logAll
 * serializes what is pending and then drops it. Startup tracking expects trackAppOnCreate first,
 * then trackAppOnStop or trackAppOnReadyToShow. Stops that come before ready-to-show are counted
 * and persisted in SharedPreferences, so a later successful start can report them and clear the
 * store.
 */
package com.cydavan.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Debug;
import android.util.Log;

import com.cydavan.DoubleDownApplication;
import com.cydavan.components.bridge.BridgeManager;
import com.cydavan.misc.DoubleDownUtils;
import com.google.gson.Gson;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class MobileAnalytics {

    public static final String INGAME_METRICS_NAME = "ingameMetrics";

    public static final String STARTUP_METRICS_NAME = "startupMetrics";

    private static final String SWRL_PREFIX_NAME = "swrl";

    private static final String MOBILE_ANALYTICS_PREF_STORE_NAME = "DDIANALYTICS";

    private static final String APP_STARTED_WITHOUT_REACHING_LOBBY_COUNT_KEYNAME = "appStartedWithoutReachingLobbyCount";

    private static final String APP_START_TIME_KEYNAME = "appStartTime"; // For failures before the lobby is shown

    private static final String SWRL_LATENCY_KEYNAME = "stopWithoutReachingLobbyLatency"; // For failures before the lobby is shown

    private static final String POST_SWRL_LATENCY_KEYNAME = "successAfterSwrlLatency"; // Time between OnCreate and ReadyToShow shown for successful startups

    private static final String SWRL_IS_FIRST_RUN_KEYNAME = "isFirstRun";

    /**
     * Pending events keyed by event name, each holding description key to value; entries stay
     * until log removes that event or logAll clears everything.
     */
    private static final Map<String, Map<String, Object>> events = new HashMap<>();

    /**
     * Next suffix for each original description key; it counts across all events and is never
     * reset, so suffixes keep growing for the life of the process.
     */
    private static final Map<String, Integer> duplicateEventDescriptionKeys = new HashMap<>();

    private static final Gson gson = new Gson();

    /**
     * Chooses the output path: true writes files and enables memory snapshots and local-only
     * descriptions, false sends through the bridge; the static initializer sets it and passes it
     * to native setup.
     */
    private static boolean shouldLogLocal = false;

    /**
     * Wall-clock milliseconds captured by trackAppOnCreate; both startup latencies are measured
     * from it.
     */
    private static long onCreateTimestamp;
    /**
     * Together these flags let trackAppOnStop tell an early stop from one after the lobby;
     * trackAppOnReadyToShow sets the second and clears the first.
     */
    private static boolean reachedOnCreate = false;
    private static boolean reachedOnReadyToShow = false;

    public static void addEventDescription(String eventName, String eventDescriptionKey,
                                             Object eventDescriptionValue)  {
        try {
            // Validation throws into the catch below, so callers only see a log entry and the
            // description is dropped.
            if (eventName == null || eventName.isEmpty()) {
                throw new IllegalArgumentException(String.format("eventName:%s must not be null/empty", eventName));
            }

            // The key is made unique before storing, so repeats never overwrite: adding "k" twice,
            // even under different events, stores "k" and then "k_1".
            String finalEventDescriptionKey = handleDuplicateEventDescriptionKey(eventDescriptionKey);

            if (events.containsKey(eventName)) {
                Map<String, Object> event = events.get(eventName);
                event.put(finalEventDescriptionKey, eventDescriptionValue);
            } else {
                Map<String, Object> eventDescriptions = new HashMap<>();
                eventDescriptions.put(finalEventDescriptionKey, eventDescriptionValue);
                events.put(eventName, eventDescriptions);
            }
        } catch (Exception e) {
            Log.e("DDI", "Add Event Description", e);
        }
    }

    public static void addEventDescriptionLocal(String eventName, String eventDescriptionKey,
                                                Object eventDescriptionValue)  {
        try {
            if (eventName == null || eventName.isEmpty()) {
                throw new IllegalArgumentException(String.format("eventName:%s must not be null/empty", eventName));
            }

            // Validation runs even when local logging is off, so a bad name is still reported.
            if (shouldLogLocal) {
                addEventDescription(eventName, eventDescriptionKey, eventDescriptionValue);
            }
        } catch (Exception e) {
            Log.e("DDI", "Add Event Description Local", e);
        }
    }

    public static void log(String eventName, boolean logAlways) throws IOException  {
        try {
            if (eventName == null) {
                throw new IllegalArgumentException("eventName must not be null");
            }
            // Native triples are merged for every event name, not just this one; those for other
            // names wait in the map for a later send.
            addEventsInfoFromNative();

            // A copy is serialized so the stored map can be removed once sending is done.
            Map<String, Object> joinedEventDescriptions = new HashMap<>();
            if (events.containsKey(eventName)) {
                joinedEventDescriptions.putAll(events.get(eventName));
            }

            // With no descriptions nothing is sent, and the call only performs the native merge.
            if (joinedEventDescriptions.size() > 0) {
                final String content = gson.toJson(joinedEventDescriptions);
                log(eventName, content, logAlways);
                // Removal happens only after the send returns; if sending throws, the event stays
                // queued.
                events.remove(eventName);
            }
        } catch (Exception e) {
            Log.e("DDI", "Log Analytics", e);
        }
    }

    public static void logAll(String eventName, boolean logAlways)  {
        try {
            if (eventName == null || eventName.isEmpty()) {
                throw new IllegalArgumentException(String.format("eventName:%s must not be null/empty", eventName));
            }

            addEventsInfoFromNative();

            if (events.size() > 0) {
                // Serializes the whole map, one object per event name, e.g.
                // {"startupMetrics":{...},"ingameMetrics":{...}}, and sends it under the single
                // name passed in.
                final String content = gson.toJson(events);
                log(eventName, content, logAlways);
                // Clears every pending event, including the native ones merged above.
                events.clear();
            }
        } catch (Exception e) {
            Log.e("DDI", "Log All Analytics", e);
        }
    }

    public static void recordMemoryStats(String pointName) {
        if (shouldLogLocal) {
            try {
                // The prefixed name is both the event name and the key prefix: pointName "lobby"
                // gives event "MemoryState-lobby" with keys such as
                // "MemoryState-lobby-nativePssKb".
                pointName = "MemoryState-" + pointName;
                Debug.MemoryInfo memInfo = new Debug.MemoryInfo();
                // Fills memInfo for the current process; the PSS and dirty fields are in
                // kilobytes, matching the Kb key suffixes.
                Debug.getMemoryInfo(memInfo);
                final int dalvikPss = memInfo.dalvikPss;
                final int dalvikPrivateDirty = memInfo.dalvikPrivateDirty;
                final int dalvikSharedDirty = memInfo.dalvikSharedDirty;
                final int nativePss = memInfo.nativePss;
                final int nativePrivateDirty = memInfo.nativePrivateDirty;
                final int nativeSharedDirty = memInfo.nativeSharedDirty;
                final int otherPss = memInfo.otherPss;
                final int otherPrivateDirty = memInfo.otherPrivateDirty;
                final int otherSharedDirty = memInfo.otherSharedDirty;
                addEventDescriptionLocal(pointName, pointName + "-dalvikPssKb", dalvikPss);
                addEventDescriptionLocal(pointName, pointName + "-dalvikPrivateDirtyKb", dalvikPrivateDirty);
                addEventDescriptionLocal(pointName, pointName + "-dalvikSharedDirtyKb", dalvikSharedDirty);
                addEventDescriptionLocal(pointName, pointName + "-nativePssKb",nativePss);
                addEventDescriptionLocal(pointName, pointName + "-nativePrivateDirtyKb", nativePrivateDirty);
                addEventDescriptionLocal(pointName, pointName + "-nativeSharedDirtyKb", nativeSharedDirty);
                addEventDescriptionLocal(pointName, pointName + "-otherPssKb", otherPss);
                addEventDescriptionLocal(pointName, pointName + "-otherPrivateDirtyKb", otherPrivateDirty);
                addEventDescriptionLocal(pointName, pointName + "-otherSharedDirtyKb", otherSharedDirty);
            } catch (Exception e) {
                Log.w("DDI",
                        "Mobile Analytics encountered exception while recording memory stats snapshot " + pointName,
                        e);
            }
        }
    }

    public static void trackAppOnCreate() {
        // Call from the app's onCreate; calling again resets the start time and leaves
        // reachedOnReadyToShow unchanged.
        onCreateTimestamp = System.currentTimeMillis();
        reachedOnCreate = true;
    }

    public static void trackAppOnStop(Activity appActivity, boolean isFirstRun, boolean sendLog) {
        try {
            // Only an onCreate with no ready-to-show since then counts as a stop without reaching
            // the lobby; later stops are ignored.
            if (reachedOnCreate && !reachedOnReadyToShow) {
                // this the START of stopWithoutReachingLobby
                long latency = System.currentTimeMillis() - onCreateTimestamp;
                // These keys pass through the duplicate handler, so a second early stop in the
                // same process stores appStartTime_1 and so on.
                addEventDescription(STARTUP_METRICS_NAME, APP_START_TIME_KEYNAME, onCreateTimestamp);
                addEventDescription(STARTUP_METRICS_NAME, SWRL_LATENCY_KEYNAME, latency);
                addEventDescription(STARTUP_METRICS_NAME, SWRL_IS_FIRST_RUN_KEYNAME, isFirstRun);
                if (sendLog) {
                    // logAll sends and clears every pending event, not only the startup metrics.
                    logAll(STARTUP_METRICS_NAME, false);
                }

                SharedPreferences analyticsPrefs = appActivity.getSharedPreferences(MOBILE_ANALYTICS_PREF_STORE_NAME,
                        Context.MODE_PRIVATE);
                SharedPreferences.Editor analyticsPrefEditor = analyticsPrefs.edit();
                // The stored count doubles as the next slot index: with a count of 2 this writes
                // appStartTime2 and stopWithoutReachingLobbyLatency2, then stores 3.
                int prevFailureToReachLobbyCount = analyticsPrefs.getInt(APP_STARTED_WITHOUT_REACHING_LOBBY_COUNT_KEYNAME,
                        0);
                String key = APP_START_TIME_KEYNAME + prevFailureToReachLobbyCount;
                analyticsPrefEditor.putLong(key, onCreateTimestamp);
                key = SWRL_LATENCY_KEYNAME + prevFailureToReachLobbyCount;
                analyticsPrefEditor.putLong(key, latency);
                analyticsPrefEditor.putInt(APP_STARTED_WITHOUT_REACHING_LOBBY_COUNT_KEYNAME,
                        prevFailureToReachLobbyCount + 1);
                // apply commits in the background; the values persist across process restarts so
                // trackAppOnReadyToShow can report them.
                analyticsPrefEditor.apply();
            }
        } catch (Exception e) {
            Log.w("DDI", "Mobile Analytics encountered exception in trackAppOnStop() ", e);
        }
    }

    public static void trackAppOnReadyToShow(Activity appActivity, boolean sendLog) {
        // Flags are set before the try, so a later stop is not treated as an early one even if
        // reading preferences fails.
        reachedOnReadyToShow = true;
        reachedOnCreate = false;

        try {
            SharedPreferences analyticsPrefs = appActivity.getSharedPreferences(MOBILE_ANALYTICS_PREF_STORE_NAME,
                    Context.MODE_PRIVATE);
            int prevFailureToReachLobbyCount = analyticsPrefs.getInt(APP_STARTED_WITHOUT_REACHING_LOBBY_COUNT_KEYNAME, 0);

            // With no stored early stops, nothing is recorded for this successful start.
            if (prevFailureToReachLobbyCount > 0) {
                // this is the END of a swrl
                long latency = System.currentTimeMillis() - onCreateTimestamp;
                addEventDescription(STARTUP_METRICS_NAME, APP_START_TIME_KEYNAME, onCreateTimestamp);
                addEventDescription(STARTUP_METRICS_NAME, POST_SWRL_LATENCY_KEYNAME, latency);

                SharedPreferences.Editor analyticsPrefEditor = analyticsPrefs.edit();
                for (int i = 0; i < prevFailureToReachLobbyCount; i++) {
                    String key = APP_START_TIME_KEYNAME + i;
                    // A missing slot reads as 0 rather than failing.
                    long appStartTime = analyticsPrefs.getLong(key, 0);

                    key = SWRL_LATENCY_KEYNAME + i;
                    long storedSwrlLatency = analyticsPrefs.getLong(key, 0);

                    // Stored values are re-keyed with the swrl prefix, e.g. index 0 gives
                    // swrlappStartTime0 and swrlstopWithoutReachingLobbyLatency0.
                    addEventDescription(STARTUP_METRICS_NAME, SWRL_PREFIX_NAME + APP_START_TIME_KEYNAME + i, appStartTime);
                    addEventDescription(STARTUP_METRICS_NAME, SWRL_PREFIX_NAME + SWRL_LATENCY_KEYNAME + i, storedSwrlLatency);
                }
                // cleanup and consolidate into summary
                addEventDescription(STARTUP_METRICS_NAME, APP_STARTED_WITHOUT_REACHING_LOBBY_COUNT_KEYNAME,
                        prevFailureToReachLobbyCount);
                if (sendLog) {
                    logAll(STARTUP_METRICS_NAME, false);
                }

                // clear removes every key in the DDIANALYTICS store, count included, so the next
                // early stop starts again at index 0. This happens whether or not sendLog sent the
                // data; unsent data waits in memory for a later send.
                analyticsPrefEditor.clear();
                analyticsPrefEditor.apply();
            }
        } catch (Exception e) {
            Log.w("DDI", "Mobile Analytics encountered exception in trackAppOnReadyToShow() ", e);
        }
    }

    private static void logToFile(String content, String fileName, boolean append) throws IOException  {
        File file = new File(fileName);
        if (!file.exists()) {
            file.createNewFile();
        }
        // append true adds to the end of an existing file, so each call adds one line.
        BufferedWriter buf = new BufferedWriter(new FileWriter(file, append));
        // write the content out in chunks of 1024 characters, flushing after each chunk
        int bufferPos = 0;
        int bufferLimit = 1024;
        // Writes in 1024-character slices, with Math.min capping the last bound: 2500 characters
        // go out as 0–1024, 1024–2048 and 2048–2500. Empty content skips the loop and writes only
        // the newline.
        while(bufferPos < content.length()) {
            String subString = content.substring(bufferPos, Math.min(bufferPos + bufferLimit, content.length()));
            buf.append(subString);
            buf.flush();
            bufferPos += bufferLimit;
        }
        buf.newLine();
        buf.close();
    }

    private static void log(String eventName, String content, boolean logAlways) throws IOException {
        // Every send is echoed to logcat first, whichever path follows.
        Log.d("DDI", String.format("EventName:%s, Content:%s", eventName, content));
        if (shouldLogLocal) {
            final String externalStorageDir =
                    DoubleDownUtils.getExternalStorageDir(DoubleDownApplication.getActivity());
            // The event name and .json are quoted literals in the pattern, so the file name is the
            // local time down to the second followed by eventName.json.
            final String date = new SimpleDateFormat("yyyyMMddhhmmss'" + eventName + ".json'").format(new Date());
            final String perfFilePath = externalStorageDir + "/" + date;
            logToFile(content, perfFilePath, true);
            Log.d("DDI", "Wrote log file to " + perfFilePath);
        } else {
            //replace '.' with '-'
            final String contentFinal = content.replace(".", "-");
            // The dot replacement applies to keys and values alike, so 1.5 arrives as 1-5. The
            // JSON is spliced in unquoted as a JavaScript object literal, e.g.
            // addLog(LOG_CLIENT_INFO, 'App', 'startupMetrics' ,{"k":1});
            String js;
            // logAlways selects addLogAlways over addLog; the arguments are otherwise identical.
            if (logAlways) {
                js = "dd.code.tools.SessionLogger.addLogAlways(dd.code.tools.SessionLogger.LOG_CLIENT_INFO, 'App', '" +
                        eventName + "' ," + contentFinal + ");";
            } else {
                js = "dd.code.tools.SessionLogger.addLog(dd.code.tools.SessionLogger.LOG_CLIENT_INFO, 'App', '" +
                        eventName + "' ," + contentFinal + ");";
            }
            BridgeManager.NotifyGame(js);
        }
    }

    private static String handleDuplicateEventDescriptionKey(String eventDescriptionKey) {
        String finalEventDescriptionKey = eventDescriptionKey;
        // The first sighting keeps the key and records 1 as the next suffix; each repeat appends
        // the stored count and bumps it, giving k, k_1, k_2.
        int newCount = 1;
        Integer dupCount = duplicateEventDescriptionKeys.get(eventDescriptionKey);

        if (dupCount != null) {
            finalEventDescriptionKey = finalEventDescriptionKey + "_" + dupCount.toString();
            newCount = dupCount + 1;
        }

        duplicateEventDescriptionKeys.put(eventDescriptionKey, newCount);
        return finalEventDescriptionKey;
    }

    private static void addEventsInfoFromNative() {
        // native code reports events as delimited triples of event name, description key and value
        final String nativeEventsInfo = nativeGetEventsInfo();
        // split takes a regex, in which ";" is a literal; trailing empty fields are dropped.
        String[] eventsInfo = nativeEventsInfo.split(NATIVE_METRICS_DELIMITER_CHAR);
        // The bound length-2 keeps i+2 in range and drops a trailing incomplete group: "a;b;c;d"
        // has length 4, so only i=0 runs and d is ignored.
        for (int i = 0; i < eventsInfo.length-2; i+=3) {
            String eventName = eventsInfo[i];
            String eventDescriptionKey = eventsInfo[i+1];
            String eventDescriptionValue = eventsInfo[i+2];
            // Native values arrive as strings and get the same duplicate-key suffixing as
            // descriptions added from Java.
            addEventDescription(eventName, eventDescriptionKey, eventDescriptionValue);
        }
    }

    private static final String NATIVE_METRICS_DELIMITER_CHAR = ";";
    /**
     * Setup receives the delimiter so native code formats its triples with the same separator that
     * split uses.
     */
    private static native void nativeAnalyticsSetup(boolean logLocal, String nativeMetricsDelimiter);
    private static native String nativeGetEventsInfo();
    static {
        try {
            shouldLogLocal = false;
            nativeAnalyticsSetup(shouldLogLocal, NATIVE_METRICS_DELIMITER_CHAR);
            if (shouldLogLocal) {
                // maxMemory is in bytes; dividing by 1024 gives kilobytes to match the Kb suffix.
                addEventDescriptionLocal(STARTUP_METRICS_NAME, "maxMemoryDalvikKb",
                        Runtime.getRuntime().maxMemory() / 1024); // dalvik max
            }
        } catch (Exception ex) {
            Log.w("DDI", "Unexpected exception during MobileAnalytics class static init", ex);
        }
    }
}
