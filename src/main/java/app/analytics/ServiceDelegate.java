/*
 * Holds an AppContext and offers release() to free its service connector; each ServiceProvider
 * getter here throws a NullPointerException through throw null instead of returning a value.
 */
package app.analytics;

import android.content.Context;

public class ServiceDelegate implements ServiceProvider {
    public final AppContext service;

    /**
     * Only mode 1 passes the argument to l_2.h before storing it; any other mode stores it
     * directly.
     */
    public ServiceDelegate(AppContext service, int mode) {
        switch (mode){
            case 1:
            // mode 1 validates the argument before keeping it
            com.google.android.gms.common.internal.l_2.h(service);
            this.service = service;
            break;
            default:
            this.service = service;
            break;
        }
    }

    @Override
    
    public ServiceConnector getServiceConnector() {
        throw null;
    }

    @Override
    
    public Context getContext() {
        throw null;
    }

    @Override
    
    public app.util.Clock getClock() {
        throw null;
    }

    @Override
    
    public ServiceSettings getServiceSettings() {
        throw null;
    }

    @Override
    
    public AppLogger getLogger() {
        throw null;
    }

    public void release() {
        // Reads the connector from the held context on each call, so release acts on whatever
        // connector the context holds at that moment.
        ServiceConnector connector = service.serviceConnector;
        AppContext.checkInitialized(connector);
        connector.release();
    }
}
