package app.devpanel;

import android.text.method.ScrollingMovementMethod;
import android.widget.TextView;

import console.ConsoleLogStore;

/**
 * Fills the "logs" sub-panel with a snapshot of the console log lines, one per line.
 */
public final class LogsPanelCallback implements MainContainer.SubPanelCallback {
    public final MainContainer container;

    public LogsPanelCallback(MainContainer container) {
        this.container = container;
    }

    @Override
    public final void onPanelReady(SectionLayout panel) {
        StringBuilder allLogs = new StringBuilder();
        ConsoleLogStore store = ConsoleLogStore.getInstance();
        synchronized (store) {
            for (Object line : store.lines) {
                allLogs.append(line).append("\n");
            }
        }
        TextView logTextView = new TextView(container.context);
        logTextView.setText(allLogs.toString());
        logTextView.setMovementMethod(new ScrollingMovementMethod());
        logTextView.setVerticalScrollBarEnabled(true);
        logTextView.setTextColor(container.getResources().getColor(android.R.color.white));
        panel.addView(logTextView);
    }
}
