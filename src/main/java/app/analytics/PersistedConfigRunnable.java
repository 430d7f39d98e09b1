/*
 * Formats one log message and keeps a sample of such messages in shared preferences. run first
 * requires the persisted config to be initialized, then sets the owner logger's process marker and
 * client version if they are not yet set. It builds a line from "2", a level letter, the marker,
 * the version, a colon and the text, truncated to 1024 characters. The line is kept by reservoir
 * sampling: the first message is stored outright, and later ones replace it with falling
 * probability as a count grows. When the config is not initialized, only a note goes to the
 * Android log.
 */
package app.analytics;

import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import util.ProcessNames;

public final class PersistedConfigRunnable implements Runnable {
    public final Logger owner;
    public final int level;
    public final String key;
    public final Object value1;
    public final Object value2;
    public final Object value3;

    public PersistedConfigRunnable(Logger logger, int level, String key, Object value1, Object value2, Object value3) {
        this.owner = logger;
        this.level = level;
        this.key = key;
        this.value1 = value1;
        this.value2 = value2;
        this.value3 = value3;
    }

    @Override // java.lang.Runnable
    public final void run() {
        PersistedConfig persistedConfig = this.owner.app.persistedConfig;
        AppContext.check(persistedConfig);
        if (persistedConfig.initialized) {
            if (this.owner.processMarker == 0) {
                CheatingClickListener config = this.owner.app.config;
                // Double-checked: the outer test skips locking once the value is set, and the
                // inner test under the lock stops a second thread from computing it again.
                if (config.isMainProcess == null) {
                    synchronized (config) {
                        if (config.isMainProcess == null) {
                            ApplicationInfo applicationInfo = config.app.context.getApplicationInfo();
                            String currentProcess = ProcessNames.current();
                            if (applicationInfo != null) {
                                String processName = applicationInfo.processName;
                                // True only when the application's declared process name equals
                                // the current process name; a null processName gives false.
                                config.isMainProcess = Boolean.valueOf(processName != null && processName.equals(currentProcess));
                            }
                            // If application info was unavailable the value is still null, so it
                            // defaults to TRUE and the case is logged as an error.
                            if (config.isMainProcess == null) {
                                config.isMainProcess = Boolean.TRUE;
                                Logger logger = config.app.logger;
                                AppContext.checkLogger(logger);
                                logger.error.log("My process not in the list of running processes");
                            }
                        }
                    }
                }
                if (config.isMainProcess.booleanValue()) {
                    Logger owner = this.owner;
                    this.owner.app.getClass();
                    // The marker is 'C' in the main process and 'c' elsewhere; the check against 0
                    // above means this runs only while the marker is unset.
                    owner.processMarker = 'C';
                } else {
                    Logger owner = this.owner;
                    this.owner.app.getClass();
                    owner.processMarker = 'c';
                }
            }
            // A negative version counts as unset; after refreshVersion it is fixed at 61000.
            if (this.owner.clientVersion < 0) {
                this.owner.app.config.refreshVersion();
                Logger owner = this.owner;
                owner.clientVersion = 61000L;
            }
            // level indexes "01VDIWEA?", so Android priorities map to their letters, for example 5
            // gives W and 6 gives E; a level outside 0 to 8 throws
            // StringIndexOutOfBoundsException.
            char charAt = "01VDIWEA?".charAt(this.level);
            char marker = this.owner.processMarker;
            long version = this.owner.clientVersion;
            String formatted = Logger.formatMessage(true, this.key, this.value1, this.value2, this.value3);
            // For example, level 6, marker 'C', version 61000 and text "x" give "2EC61000:x".
            StringBuilder sb = new StringBuilder("2");
            sb.append(charAt);
            sb.append(marker);
            sb.append(version);
            sb.append(":");
            sb.append(formatted);
            String message = sb.toString();
            // Only the first 1024 characters are kept, so one long message cannot grow the stored
            // value without limit.
            if (message.length() > 1024) {
                message = message.substring(0, 1024);
            }
            SampledValueStore sampler = persistedConfig.sampler;
            if (sampler != null) {
                String valueKey = sampler.valueKey;
                String countKey = sampler.countKey;
                PersistedConfig store = sampler.store;
                store.ensureReady();
                // When the stored start time reads 0, because it is absent or zero, reset is
                // called before the count is read.
                if (sampler.store.prefs().getLong(sampler.startKey, 0L) == 0) {
                    sampler.reset();
                }
                if (message == null) {
                    message = "";
                }
                long count = store.prefs().getLong(countKey, 0L);
                // The first message, or any message seen when the count is not positive, is stored
                // as it is, with the count set to 1.
                if (count <= 0) {
                    SharedPreferences.Editor edit = store.prefs().edit();
                    edit.putString(valueKey, message);
                    edit.putLong(countKey, 1L);
                    edit.apply();
                    return;
                }
                MeasurementUtils utils = store.app.utils;
                AppContext.check(utils);
                long nextLong = utils.random().nextLong();
                long nextCount = count + 1;
                // Masking off the sign bit spreads the random value over 0 to Long.MAX_VALUE; with
                // count 2 the threshold is Long.MAX_VALUE / 3, so about a third of draws replace
                // the stored message, and the count rises either way.
                long threshold = Long.MAX_VALUE / nextCount;
                SharedPreferences.Editor edit2 = store.prefs().edit();
                // replaces the stored message with probability 1 / (count + 1)
                if ((Long.MAX_VALUE & nextLong) < threshold) {
                    edit2.putString(valueKey, message);
                }
                edit2.putLong(countKey, nextCount);
                edit2.apply();
                return;
            }
            return;
        }
        // Priority 6 is Log.ERROR; nothing is sampled in this case.
        Log.println(6, this.owner.getTag(), "Persisted config not initialized. Not logging error/warn");
    }
}
