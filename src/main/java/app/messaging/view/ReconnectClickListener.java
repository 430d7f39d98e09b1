/*
 * Turns each click into a new reconnect_button_clicked event stamped with the click time and hands
 * it to the injected MessagingEventListener.
 */
package app.messaging.view;

import android.view.View;

import chat.MessagingEventListener;

import java.util.Date;

public final class ReconnectClickListener implements View.OnClickListener {

    public final MessagingEventListener eventSink;
    public final zendesk.classic.messaging.b_2 messagingService;


    public ReconnectClickListener(final MessagingEventListener eventSink, final zendesk.classic.messaging.b_2 messagingService) {
        this.eventSink = eventSink;
        this.messagingService = messagingService;
    }

    @Override
    public final void onClick(final View view) {
        eventSink.onEvent(new zendesk.classic.messaging.a_2.j_2("reconnect_button_clicked", new Date()));
    }
}
