/*
 * On long press, shows a popup menu anchored to the message container with copy, retry and delete
 * entries. Selections go to a MessageOptionsClickHandler that carries the message's own options
 * listener. Each entry is shown only if its MessageAction is in the set built for this press.
 */
package app.messaging.view;

import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.PopupMenu;

import com.cydavan.R;

import java.util.HashSet;
import java.util.Set;

import menu.OptionsMenuInflater;
import options.MessageOptionsClickHandler;

public final class MessageOptionsLongClickListener implements View.OnLongClickListener {

    public final LinearLayout container;
    public final MessageItem message;

    public MessageOptionsLongClickListener(LinearLayout container, MessageItem message) {
        this.container = container;
        this.message = message;
    }

    @Override
    public final boolean onLongClick(View view) {
        Set<MessageAction> messageActions = new HashSet(2);
        final MessageOptionsClickHandler actionHandler = new MessageOptionsClickHandler();
        // A fresh handler is made on every press and takes the listener the message holds at that
        // moment.
        actionHandler.listener = message.optionsListener;
        PopupMenu dropDownListPopup = new PopupMenu(container.getContext(), container);
        (new OptionsMenuInflater(container.getContext())).inflate(R.menu.zui_message_options_copy_retry_delete, dropDownListPopup.getMenu());
        dropDownListPopup.setOnMenuItemClickListener(actionHandler);
        dropDownListPopup.setGravity(8388613);
        // Entries are addressed by position, so the menu resource must keep the order copy, retry,
        // delete.
        dropDownListPopup.getMenu().getItem(0).setVisible(messageActions.contains(MessageAction.COPY));
        dropDownListPopup.getMenu().getItem(1).setVisible(messageActions.contains(MessageAction.RETRY));
        dropDownListPopup.getMenu().getItem(2).setVisible(messageActions.contains(MessageAction.DELETE));
        // Throws IllegalStateException when the popup has no anchor view
        dropDownListPopup.show();
        // Returning true consumes the long press, so no ordinary click follows it.
        return true;
    }
}
