/*
 * Handles the dialog's decline button by setting declinedToRate on the manager's shared RatingData
 * and saving the whole record; the button code is ignored.
 */
package rating;

import android.content.DialogInterface;

public final class DeclineListener implements DialogInterface.OnClickListener {
  public final RatingManager manager;

  public DeclineListener(final RatingManager manager) {
    this.manager = manager;
  }

  @Override
  public final void onClick(final DialogInterface alert, final int code) {
    RatingData ratingData = this.manager.ratingData;
    ratingData.declinedToRate = true;
    this.manager.saveRatingData();
  }
}
