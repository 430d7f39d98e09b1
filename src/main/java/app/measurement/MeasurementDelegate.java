/*
 * Wraps a MeasurementApi and forwards every call, with its arguments unchanged, to that instance,
 * returning whatever it returns. It adds no state or checks, so its behaviour, including
 * exceptions, is exactly that of the wrapped object.
 */
package app.measurement;

import android.os.Bundle;

import app.analytics.MeasurementApi;

import java.util.List;
import java.util.Map;

public final class MeasurementDelegate extends MeasurementBase {
    /**
     * Set once in the constructor; a null value is accepted there and only fails with
     * NullPointerException on the first forwarded call.
     */
    public final MeasurementApi delegate;

    public MeasurementDelegate(MeasurementApi delegate) {
        this.delegate = delegate;
    }

    // MeasurementApi implementation - delegates all calls to the wrapped instance
    @Override
    public final void logEvent(String origin, String name, Bundle params) {
        // A null Bundle or name is passed on as is; any validation happens in the wrapped
        // instance.
        delegate.logEvent(origin, name, params);
    }

    @Override
    public final List getConditionalUserProperties(String origin, String name) {
        return delegate.getConditionalUserProperties(origin, name);
    }

    @Override
    public final Map getUserProperties(String origin, String name, boolean includeInternal) {
        return delegate.getUserProperties(origin, name, includeInternal);
    }

    @Override
    public final void setConditionalUserProperty(Bundle params) {
        delegate.setConditionalUserProperty(params);
    }

    @Override
    public final void clearConditionalUserProperty(String origin, String name, Bundle params) {
        delegate.clearConditionalUserProperty(origin, name, params);
    }

    @Override
    public final int getMaxUserProperties(String source) {
        // The limit comes straight from the wrapped instance with no local cap or default.
        return delegate.getMaxUserProperties(source);
    }

    @Override
    public final long generateEventId() {
        // Event IDs are generated by the wrapped instance, so their uniqueness follows its rules.
        return delegate.generateEventId();
    }

    @Override
    public final String getCurrentScreenName() {
        return delegate.getCurrentScreenName();
    }

    @Override
    public final String getCurrentScreenClass() {
        return delegate.getCurrentScreenClass();
    }

    @Override
    public final String getAppInstanceId() {
        return delegate.getAppInstanceId();
    }

    @Override
    public final String getGmpAppId() {
        return delegate.getGmpAppId();
    }

    @Override
    public final void beginAdUnitExposure(String name) {
        delegate.beginAdUnitExposure(name);
    }

    @Override
    public final void endAdUnitExposure(String name) {
        delegate.endAdUnitExposure(name);
    }
}
