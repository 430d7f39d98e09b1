/*
 * Calls the rating panel's adjustCounter for the ratedCurrentVersion key with true;
 * MultiActionClickListener does the same for declinedToRate.
 */
package app.devpanel;

import android.view.View;

public final class RatedVersionClickListener implements View.OnClickListener {
  public final RatingTestPanel panel;

  public RatedVersionClickListener(RatingTestPanel panel) {
    this.panel = panel;
  }

  @Override
  public final void onClick(View v) {
    panel.adjustCounter("ratedCurrentVersion", true);
  }
}
