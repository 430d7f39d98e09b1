/*
 * Fetches user properties from the measurement service and hands them back through a shared
 * AtomicReference. run() locks that reference, stores either the client's answer or an empty list,
 * then calls notify() on it, so a thread waiting on the same monitor can resume and read the
 * value. The owning MeasurementHelper supplies the service client, the logger and the completion
 * callback.
 */
package app.analytics;

import android.os.RemoteException;
import android.text.TextUtils;

import com.google.android.gms.measurement.internal.zzp;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

public final class UserPropertiesFetcher implements Runnable {
    public final String eventName;
    public final zzp appMetadata;
    public final boolean includeInternal;
    public final MeasurementHelper owner;
    /**
     * Serves as both the lock and the signal: its monitor is held for the whole of run() and
     * notified once when run() ends.
     */
    public final AtomicReference result;
    public final String packageName;

    public UserPropertiesFetcher(MeasurementHelper owner, AtomicReference result, String packageName, String eventName, zzp appMetadata, boolean includeInternal) {
        this.owner = owner;
        this.result = result;
        this.packageName = packageName;
        this.eventName = eventName;
        this.appMetadata = appMetadata;
        this.includeInternal = includeInternal;
    }

    @Override
    public final void run() {
        // Holding the monitor is required for notify(); calling it without the lock would throw
        // IllegalMonitorStateException.
        synchronized (this.result) {
            AtomicReference atomicReference;
            try {
                try {
                    MeasurementHelper measurementHelper = this.owner;
                    MeasurementServiceClient measurementServiceClient = measurementHelper.serviceClient;
                    if (measurementServiceClient != null) {
                        String packageName = this.packageName;
                        String eventName = this.eventName;
                        if (TextUtils.isEmpty(null)) {
                            this.result.set(measurementServiceClient.getUserProperties(packageName, eventName, this.includeInternal, this.appMetadata));
                        } else {
                            this.result.set(measurementServiceClient.getUserPropertiesForApp(null, packageName, eventName, this.includeInternal));
                        }
                        // Called only after a successful remote call, not on the disconnected or
                        // remote-exception paths.
                        this.owner.onServiceCallCompleted();
                        atomicReference = this.result;
                    } else {
                        AppLogger logger = measurementHelper.appContext.logger;
                        AppContext.checkInitialized(logger);
                        logger.error.log("(legacy) Failed to get user properties; not connected to service", null, this.packageName, this.eventName);
                        // Stores an empty list, not null, so a reader still gets a list when no
                        // client is connected.
                        this.result.set(Collections.EMPTY_LIST);
                        atomicReference = this.result;
                    }
                } catch (RemoteException e) {
                    AppLogger logger = this.owner.appContext.logger;
                    AppContext.checkInitialized(logger);
                    logger.error.log("(legacy) Failed to get user properties; remote exception", null, this.packageName, e);
                    this.result.set(Collections.EMPTY_LIST);
                    atomicReference = this.result;
                }
            } catch (Throwable th) {
                this.result.notify();
                throw th;
            }
            atomicReference.notify();
        }
    }
}
