/*
 * Factory binding that builds a new zendesk.classic.messaging.ui.b_2 on each get(). It draws on
 * five injected sources: a MessagingEventListener, a messaging b_2 value, the MessagingViewModel,
 * a TypingIndicator and a ConnectionMonitor. Its product has the same type that
 * MessagingScreenProvider asks of its view supplier.
 */
package app.messaging.view;

import app.analytics.CachedProvider;

import chat.ConnectionMonitor;
import chat.ConnectionMonitorFactory;
import chat.MessagingEventListener;
import chat.MessagingViewModel;
import chat.TypingIndicator;

import di.BindingFactory;

import holder.InstanceHolder;

import provision.InstanceSupplier;

public final class MessagingViewProvider implements BindingFactory {
    public final CachedProvider sourceProvider;
    public final InstanceSupplier<zendesk.classic.messaging.b_2> messagingProvider;
    public final InstanceHolder stateProvider;
    public final InstanceSupplier<TypingIndicator> typingProvider;
    public final ConnectionMonitorFactory connectionProvider;

    public MessagingViewProvider(CachedProvider sourceProvider, InstanceSupplier messagingProvider, InstanceHolder stateProvider, InstanceSupplier typingProvider, ConnectionMonitorFactory connectionProvider) {
        this.sourceProvider = sourceProvider;
        this.messagingProvider = messagingProvider;
        this.stateProvider = stateProvider;
        this.typingProvider = typingProvider;
        this.connectionProvider = connectionProvider;
    }

    @Override
    public final Object get() {
        // Three sources come from untyped providers, holders or factories and are cast here. A
        // wrong binding throws ClassCastException on the first get() instead of at construction,
        // and the order of these reads is the order the providers are asked.
        MessagingEventListener mockSource = (MessagingEventListener)sourceProvider.get();
        zendesk.classic.messaging.b_2 mockConfig = this.messagingProvider.get();
        MessagingViewModel mockState = (MessagingViewModel)this.stateProvider.get();
        TypingIndicator mockTyping = this.typingProvider.get();
        ConnectionMonitor mockConnection = (ConnectionMonitor)this.connectionProvider.get();

        return new zendesk.classic.messaging.ui.b_2(mockSource,
                                        mockConfig,
                                        mockState,
                                        mockTyping,
                                        mockConnection);
    }
}
