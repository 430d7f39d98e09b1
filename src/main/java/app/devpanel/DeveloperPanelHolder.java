/*
 * Plain holder shared by the panel listeners; contentLayout must contain a view with id
 * layout_content.
 */
package app.devpanel;

import android.app.Activity;
import android.widget.LinearLayout;

public final class DeveloperPanelHolder {
  public ResponsivePanelLayout host;
  public Activity activity;
  public LinearLayout contentLayout;
}
