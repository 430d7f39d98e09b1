/*
 * Factory binding that assembles a zendesk.classic.messaging.ui.d_2 on each get(). It uses the
 * activity held by a ContextHolder and four injected sources: an h_2 service, the
 * MessagingViewModel, a ui.b_2 and a TypingEventDispatcher. Nothing is cached here, so whether the
 * parts are shared across calls depends only on their providers.
 */
package app.messaging.view;

import androidx.appcompat.app.AppCompatActivity;

import app.analytics.CachedProvider;

import chat.MessagingViewModel;
import chat.TypingEventDispatcher;

import com.cydavan.modules.ContextHolder;

import di.BindingFactory;

import holder.InstanceHolder;

import provision.InstanceSupplier;

public final class MessagingScreenProvider implements BindingFactory {
    public final ContextHolder activityModule;
    public final CachedProvider serviceProvider;
    public final InstanceHolder viewModelProvider;
    public final InstanceSupplier<zendesk.classic.messaging.ui.b_2> viewProvider;
    public final InstanceSupplier<TypingEventDispatcher> typingProvider;

    public MessagingScreenProvider(ContextHolder activityModule, CachedProvider serviceProvider, InstanceHolder viewModelProvider, InstanceSupplier viewProvider, InstanceSupplier typingProvider) {
        this.activityModule = activityModule;
        this.serviceProvider = serviceProvider;
        this.viewModelProvider = viewModelProvider;
        this.viewProvider = viewProvider;
        this.typingProvider = typingProvider;
    }

    @Override
    public final Object get() {
        // The held context is cast to AppCompatActivity, so the module must wrap an activity of
        // that kind; any other context throws ClassCastException.
        AppCompatActivity mockActivity = (AppCompatActivity)this.activityModule.context;
        // Both untyped sources are cast on read, so a mismatched binding shows up on the first
        // get() rather than when the factory is built.
        zendesk.classic.messaging.h_2 mockService = (zendesk.classic.messaging.h_2)this.serviceProvider.get();
        MessagingViewModel mockViewModel = (MessagingViewModel)this.viewModelProvider.get();
        zendesk.classic.messaging.ui.b_2 mockView = this.viewProvider.get();
        TypingEventDispatcher mockTyping = this.typingProvider.get();

        return new zendesk.classic.messaging.ui.d_2(mockActivity, mockService, mockViewModel, mockView, mockTyping);
    }
}
