package rating;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.cydavan.MainApplication;
import com.cydavan.R;
import com.cydavan.modules.AppLogger;
import com.cydavan.modules.ContextHolder;
import com.cydavan.modules.DeviceCapabilities;
import com.cydavan.modules.RemoteStorage;
import com.google.gson.JsonObject;

import netutil.CommonUtils;

/**
 * Tracks app usage per version and stores the rating prompt state.
 */
public final class RatingManager extends ContextHolder {
  public RatingData ratingData;
  public RemoteStorage storage;

  /**
   * Loads the stored rating data and updates it for the current app version.
   * @param context app context
   * @param storage storage holding the rating data
   */
  public RatingManager(final Context context, final RemoteStorage storage) {
    super(context);
    // If reading or parsing throws, ratingData may still be null, so defaults are used instead.
    try {
      this.storage = storage;
      final JsonObject json = this.storage.reader.readJsonObject("@ddc-mobile:ratings-v2");
      this.ratingData = new RatingData(json);
    } catch (Exception e) {
      AppLogger.getInstance().error(e, "RatingManager.RatingManager");
      e.toString();
      if (this.ratingData == null) {
        this.ratingData = new RatingData();
        this.ratingData.reset();
      }
    }

    // Track the version
    final String currentVersion = DeviceCapabilities.sInstance.getAppVersion();
    String lastVersion = this.ratingData.currentVersion;
    // On first launch there is no stored version, so the current one is taken and this launch
    // counts as a use.
    if (CommonUtils.isBlank(lastVersion)) {
      this.ratingData.currentVersion = currentVersion;
      lastVersion = currentVersion;
    }
    // Same version: start the clock once and count the use. A different version clears everything,
    // including the version, so the next launch starts counting again.
    if (CommonUtils.equalsSafe(lastVersion, currentVersion)) {
      if (this.ratingData.firstUseDate == 0) {
        this.ratingData.firstUseDate = System.currentTimeMillis();
      }
      this.ratingData.useCount++;
    } else {
      this.ratingData.reset();
    }
    // Saved on every construction; save errors are only logged.
    this.saveRatingData();
  }

  /**
   * saves rating data to storage.
   */
  public final void saveRatingData() {
    try {
      storage.writer.putValueAsync("@ddc-mobile:ratings-v2", ratingData.toString());
    } catch (Exception e) {
      AppLogger.getInstance().error(e, "RatingManager.saveRatingData()");
    }
  }

  /**
   * Posts the rating prompt task to the main thread. The dialog is not cancelable, so the user must
   * choose one of the three buttons.
   */
  public final void showPromptOnMainThread() {
    new Handler(Looper.getMainLooper()).post(
        () -> new AlertDialog.Builder(MainApplication.getActivity())
            .setTitle(R.string.ratingsTitle)
            .setMessage(R.string.ratingsMessage)
            .setNeutralButton(R.string.ratingsLater, new RemindLaterListener(this))
            .setNegativeButton(R.string.ratingsNoThanks, new DeclineListener(this))
            .setPositiveButton(R.string.ratingsRate, new RateListener(this))
            .setCancelable(false)
            .create()
            .show()
    );
  }
}
