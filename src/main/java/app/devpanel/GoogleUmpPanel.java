/*
 * An empty LinearLayout subclass that adds nothing beyond the one-argument context constructor.
 */
package app.devpanel;

import android.content.Context;
import android.widget.LinearLayout;

public final class GoogleUmpPanel extends LinearLayout {
  public GoogleUmpPanel(Context context) {
    super(context);
  }
}
