/*
 * Plain LinearLayout that PanelClickListener makes vertical and fills from the ironsource_panel
 * layout.
 */
package app.devpanel;

import android.content.Context;
import android.widget.LinearLayout;

public final class IronSourcePanel extends LinearLayout {
    public IronSourcePanel(Context context) {
        super(context);
    }
}
