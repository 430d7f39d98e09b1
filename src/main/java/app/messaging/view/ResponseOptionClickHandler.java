/*
 * Reacts to a chosen response option by sending a response_option_clicked event to the injected
 * MessagingEventListener; the event carries only that name and the current time.
 */
package app.messaging.view;

import chat.MessagingEventListener;

import java.util.Date;

public final class ResponseOptionClickHandler implements ResponseOptionSelectionListener {
    public final MessagingEventListener eventSink;
    public final zendesk.classic.messaging.b_2 messagingConfig;

    public ResponseOptionClickHandler(MessagingEventListener eventSink, zendesk.classic.messaging.b_2 messagingConfig, zendesk.classic.messaging.f_2.h_2 responseOptionForm) {
        this.eventSink = eventSink;
        this.messagingConfig = messagingConfig;
    }

    @Override
    public final void onResponseOptionSelected(zendesk.classic.messaging.f_2.g_2 responseOption) {
        this.eventSink.onEvent(new zendesk.classic.messaging.a_2.k_2("response_option_clicked", new Date()));
    }
}
