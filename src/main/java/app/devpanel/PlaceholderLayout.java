package app.devpanel;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * Adds nothing to LinearLayout; it only gives the layout its own type.
 */
public final class PlaceholderLayout extends LinearLayout {
    public PlaceholderLayout(Context context) {
        super(context);
    }
}
