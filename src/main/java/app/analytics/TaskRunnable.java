/*
 * Runs one of three deferred actions chosen by the action code. Action 0 looks up a config value
 * for the app id, stores it in an AtomicReference and notifies a thread waiting on that reference.
 * Action 1 installs an interceptor proxy on the event manager. Any other code handles a sign-in
 * response: it passes an account accessor and the client's Set to callbacks, or reports a failure.
 * In every path it disconnects the client.
 */
package app.analytics;

import android.os.IBinder;
import android.os.IInterface;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.internal.zav;
import com.google.android.gms.measurement.internal.AppMeasurementDynamiteService;
import com.google.android.gms.signin.internal.zak;

import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

public final class TaskRunnable implements Runnable {
    public final int action;
    public final Object owner;
    public final Object lock;

    public TaskRunnable(int action, Object owner, Object lock) {
        this.action = action;
        this.owner = owner;
        this.lock = lock;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int action = this.action;
        Object lock = this.lock;
        Object owner = this.owner;
        switch (action) {
            case 0:
                // The set and the notify run while holding the reference's monitor, as notify
                // requires; finally wakes a waiter even if the lookup throws.
                synchronized (((AtomicReference) lock)) {
                    try {
                        ((AtomicReference) lock).set(((EventManager) owner).app.config.lookup(((EventManager) owner).app.metadata().id(), ListHolder.lookupEntry));
                    } finally {
                        ((AtomicReference) lock).notify();
                    }
                }
                return;
            case 1:
                EventManager eventManager = ((AppMeasurementDynamiteService) owner).a.eventManager;
                AppContext.checkService(eventManager);
                InterceptorProxy proxy = (InterceptorProxy) lock;
                // The manager's thread and ready checks run before the interceptor field is read
                // or replaced.
                eventManager.verifyThread();
                eventManager.verifyReady();
                EventInterceptor current = eventManager.interceptor;
                // When the proxy differs from the current one, l_2.j is passed true only if no
                // interceptor is set yet; installing the same proxy again skips the call.
                if (proxy != current) {
                    com.google.android.gms.common.internal.l_2.j("EventInterceptor already set.", ((current == null ? 1 : 0) & 1) != 0);
                }
                eventManager.interceptor = proxy;
                return;
            default:
                com.google.android.gms.common.api.internal.x0_2 client = (com.google.android.gms.common.api.internal.x0_2) owner;
                zak response = (zak) lock;
                ConnectionResult connectionResult = response.b;
                // The response's own result and then the nested resolve result are each tested
                // with f(); a failure at either level is passed to client.g.b.
                if (connectionResult.f()) {
                    zav resolveResponse = response.c;
                    com.google.android.gms.common.internal.l_2.h(resolveResponse);
                    ConnectionResult connectionResult2 = resolveResponse.c;
                    if (connectionResult2.f()) {
                        com.google.android.gms.common.api.internal.m0_2 callbacks = client.g;
                        IBinder binder = resolveResponse.b;
                        com.google.android.gms.common.internal.g_2 accountAccessor;
                        if (binder != null) {
                            int stubValue = com.google.android.gms.common.internal.g_2.a_2.a;
                            // A binder in the same process returns its local interface directly;
                            // otherwise it is wrapped in a c1_2 for the named descriptor.
                            IInterface queryLocalInterface = binder.queryLocalInterface("com.google.android.gms.common.internal.IAccountAccessor");
                            if (queryLocalInterface instanceof com.google.android.gms.common.internal.g_2) {
                                accountAccessor = (com.google.android.gms.common.internal.g_2) queryLocalInterface;
                            } else {
                                accountAccessor = new com.google.android.gms.common.internal.c1_2(binder, "com.google.android.gms.common.internal.IAccountAccessor");
                            }
                        } else {
                            accountAccessor = null;
                        }
                        Set set = client.d;
                        callbacks.getClass();
                        // A null accessor or a null set is reported as a ConnectionResult with
                        // code 4 instead of being stored.
                        if (accountAccessor == null || set == null) {
                            new Exception();
                            callbacks.b(new ConnectionResult(4, null, null));
                        } else {
                            callbacks.c = accountAccessor;
                            callbacks.d = set;
                            // The remote service is requested only when callbacks.e is set;
                            // otherwise the accessor and set are only stored for later.
                            if (callbacks.e) {
                                callbacks.a.getRemoteService(accountAccessor, set);
                            }
                        }
                    } else {
                        String result = String.valueOf(connectionResult2);
                        new Exception();
                        "Sign-in succeeded with resolve account failure: ".concat(result);
                        // This branch disconnects and returns on its own, so the disconnect below
                        // covers only the other outcomes.
                        client.g.b(connectionResult2);
                        client.f.disconnect();
                        return;
                    }
                } else {
                    client.g.b(connectionResult);
                }
                // Reached after both the success path and the first-level failure, so the client
                // is disconnected whatever the outcome.
                client.f.disconnect();
                return;
        }
    }
}
