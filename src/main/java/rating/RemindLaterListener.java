/*
 * Handles the remind-later button by stamping reminderRequestDate with the current epoch
 * milliseconds on the manager's shared RatingData, then saving the record.
 */
package rating;

import android.content.DialogInterface;

public final class RemindLaterListener implements DialogInterface.OnClickListener {
  public final RatingManager manager;

  public RemindLaterListener(final RatingManager manager) {
    this.manager = manager;
  }

  @Override
  public final void onClick(final DialogInterface alert, final int code) {
    RatingData ratingData = this.manager.ratingData;
    ratingData.reminderRequestDate = System.currentTimeMillis();
    this.manager.saveRatingData();
  }
}
