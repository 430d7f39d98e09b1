/*
 * Handles the dialog's rate button by marking the current version as rated on the manager's shared
 * RatingData, saving it, and then opening a store page chosen by the app's installer source.
 */
package rating;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.cydavan.MainApplication;
import com.cydavan.modules.Platform;
import com.cydavan.modules.utils.SystemUtils;

public final class RateListener implements DialogInterface.OnClickListener {
  public final RatingManager manager;

  public RateListener(final RatingManager manager) {
    this.manager = manager;
  }

  @Override
  public final void onClick(final DialogInterface alert, final int code) {
    RatingData ratingData = this.manager.ratingData;
    ratingData.ratedCurrentVersion = true;
    this.manager.saveRatingData();

    // getInstallerSource is treated as 1-based, so a return of 1 maps to the first Platform
    // constant and 2 to the second.
    String installationSource =
        Platform.values()[SystemUtils.getInstallerSource() - 1].toString();

    // Opens the app's page in the store matching the installation source
    Intent intent = new Intent(Intent.ACTION_VIEW);
    String packageName = MainApplication.getContext().getPackageName();
    // Each of the two named sources gets its own URI; any other source gets the default store link
    // with packageName appended.
    intent.setData(Uri.parse(!installationSource.equals("amazon")
        ? (!installationSource.equals("samsung")
            ? "https://play.google.com/store/apps/details?id="
            : "samsungapps://ProductDetail/") + packageName
        : "http://www.amazon.com/review/create-review?ie=UTF8&asin=B0081JPTXK&channel=reviews-product"));
    MainApplication.getActivity().startActivity(intent);
  }
}
