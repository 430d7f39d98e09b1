package app.devpanel;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * A plain LinearLayout with the default horizontal orientation and no children of its own.
 */
public final class PlaceholderLayout2 extends LinearLayout {
  public PlaceholderLayout2(Context context) {
    super(context);
  }
}
