/*
 * Resets the panel's rating data in place when it exists, then calls refreshTitle either way,
 * including when the panel has no data.
 */
package app.devpanel;

import android.view.View;

import rating.RatingData;

public final class ResetRatingClickListener implements View.OnClickListener {
  public final RatingTestPanel panel;

  public ResetRatingClickListener(RatingTestPanel panel) {
    this.panel = panel;
  }

  @Override
  public final void onClick(View v) {
    RatingTestPanel p = panel;
    RatingData data = p.state;
    if (data != null) {
      data.reset();
    }
    p.refreshTitle();
  }
}
