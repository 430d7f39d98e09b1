/*
 * Runs one of two deferred actions chosen by the action code. Action 0 sends a Bundle of default
 * event parameters, with app metadata, through the connector's current service, and logs an error
 * when there is no service or the remote call throws. Any other code replays lifecycle callbacks
 * onto a callback object up to the stage stored in the owner's b field, passing it a saved Bundle
 * looked up by the extra string.
 */
package app.analytics;

import android.os.Bundle;
import android.os.RemoteException;

import com.google.android.gms.measurement.internal.zzp;

public final class EventDispatchRunnable implements Runnable {
    public final int action;
    public final Object owner;
    public final Object first;
    public final Object extra;

    public EventDispatchRunnable(Object owner, Object first, Object extra, int action) {
        this.action = action;
        this.owner = owner;
        this.first = first;
        this.extra = extra;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int action = this.action;
        Object owner = this.owner;
        Object extra = this.extra;
        Object first = this.first;
        switch (action) {
            case 0:
                zzp metadata = (zzp) first;
                ServiceConnector connector = (ServiceConnector) owner;
                MeasurementService service = connector.service;
                AppContext app = connector.app;
                // With a null service nothing is sent; the parameters are dropped after the error
                // is logged.
                if (service == null) {
                    Logger logger = app.logger;
                    AppContext.checkLogger(logger);
                    logger.error.log("Failed to send default event parameters to service");
                    return;
                }
                try {
                    service.setDefaultEventParameters((Bundle) extra, metadata);
                    return;
                } catch (RemoteException e) {
                    Logger logger = app.logger;
                    AppContext.checkLogger(logger);
                    logger.error.logOneArg(e, "Failed to send default event parameters to service");
                    return;
                }
            default:
                com.google.android.gms.common.api.internal.i_2 callback = (com.google.android.gms.common.api.internal.i_2) first;
                com.google.android.gms.common.api.internal.p1_2 fragment = (com.google.android.gms.common.api.internal.p1_2) owner;
                // Rising thresholds fire each callback up to the stored stage, in order; for
                // example a value of 3 triggers onCreate, onStart and onResume but not onStop or
                // onDestroy.
                if (fragment.b > 0) {
                    Bundle bundle = fragment.c;
                    // A null bundle, or no entry under the extra key, gives onCreate a null state.
                    Bundle savedState = bundle != null ? bundle.getBundle((String) extra) : null;
                    callback.onCreate(savedState);
                }
                if (fragment.b >= 2) {
                    callback.onStart();
                }
                if (fragment.b >= 3) {
                    callback.onResume();
                }
                if (fragment.b >= 4) {
                    callback.onStop();
                }
                if (fragment.b >= 5) {
                    callback.onDestroy();
                    return;
                }
                return;
        }
    }
}
