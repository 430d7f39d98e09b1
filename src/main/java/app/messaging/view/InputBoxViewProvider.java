/*
 * Factory binding that builds a new zendesk.classic.messaging.ui.c_2 on each get(). It takes the
 * view state, input controller, event listener, b_2 value, adapter and enabled flag from its
 * injected suppliers. The InputBoxBackend is the only dependency created here rather than
 * supplied, so each built instance gets a backend of its own.
 */
package app.messaging.view;

import app.analytics.CachedProvider;

import chat.MessagingEventListener;

import di.BindingFactory;

import input.InputController;

import provision.InstanceSupplier;

public final class InputBoxViewProvider implements BindingFactory {
    public final InstanceSupplier<InputBoxViewState> viewStateProvider;
    public final InstanceSupplier<InputController> controllerProvider;
    public final CachedProvider eventSinkProvider;
    public final InstanceSupplier<zendesk.classic.messaging.b_2> configProvider;
    public final InstanceSupplier<InputBoxAdapter> adapterProvider;
    public final InstanceSupplier<Boolean> enabledProvider;

    public InputBoxViewProvider(InstanceSupplier viewStateProvider, InstanceSupplier controllerProvider, CachedProvider eventSinkProvider, InstanceSupplier configProvider, InstanceSupplier adapterProvider, InstanceSupplier enabledProvider) {
        this.viewStateProvider = viewStateProvider;
        this.controllerProvider = controllerProvider;
        this.eventSinkProvider = eventSinkProvider;
        this.configProvider = configProvider;
        this.adapterProvider = adapterProvider;
        this.enabledProvider = enabledProvider;
    }

    @Override
    public final Object get() {
        InputBoxViewState mockViewState = this.viewStateProvider.get();
        InputController mockController = this.controllerProvider.get();
        // The event-listener source is an untyped CachedProvider, so its result is cast; a binding
        // of another type throws ClassCastException here.
        MessagingEventListener mockEventSink = (MessagingEventListener)this.eventSinkProvider.get();
        zendesk.classic.messaging.b_2 mockConfig = this.configProvider.get();
        InputBoxAdapter mockAdapter = this.adapterProvider.get();
        InputBoxBackend mockBackend = new InputBoxBackend();
        // Assigning the supplied Boolean to a primitive unboxes it, so a supplier returning null
        // throws NullPointerException at this point.
        boolean mockEnabled = this.enabledProvider.get();
        return new zendesk.classic.messaging.ui.c_2(mockViewState, mockController, mockEventSink, mockConfig, mockAdapter, mockBackend, mockEnabled);
    }
}
