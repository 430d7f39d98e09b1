/*
 * Vertical container for the simple_test_panel layout; testPanel holds the SpacerLayout that
 * SimpleTestPanelListener creates.
 */
package app.devpanel;

import android.content.Context;
import android.widget.LinearLayout;

public final class SimpleTestPanel extends LinearLayout {
    public SpacerLayout testPanel;

    public SimpleTestPanel(Context context) {
        super(context);
    }
}
