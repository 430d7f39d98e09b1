/*
 * Debounces typing. The first edit sends typing_started and schedules the dispatcher's stop
 * runnable after TYPING_TIMEOUT. Later edits made while typing only push that runnable back. Flag,
 * handler and runnable all live on the dispatcher read from the view model, so all watchers on it
 * share one state.
 */
package app.messaging.view;

import android.os.Handler;
import android.text.Editable;

import chat.TypingEventDispatcher;

import java.util.Date;

import util.TextWatcherAdapter;

public final class TypingTextWatcher extends TextWatcherAdapter {
    public final zendesk.classic.messaging.ui.d_2 viewModel;

    public TypingTextWatcher(zendesk.classic.messaging.ui.d_2 viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        TypingEventDispatcher dispatcher = viewModel.e;
        long delay = TypingEventDispatcher.TYPING_TIMEOUT;
        Runnable typingStopRunnable = dispatcher.typingStopRunnable;
        Handler handler = dispatcher.handler;
        // Already typing: only restart the timeout
        if (dispatcher.typing) {
            // Removing before reposting keeps at most one stop pending: with a 3 s timeout, edits
            // at 0 s and 2 s leave a single stop at 5 s.
            handler.removeCallbacks(typingStopRunnable);
            handler.postDelayed(typingStopRunnable, delay);
            return;
        }
        dispatcher.typing = true;
        dispatcher.eventListener.onEvent(new zendesk.classic.messaging.a_2.m_2("typing_started", new Date()));
        handler.postDelayed(typingStopRunnable, delay);
    }
}
