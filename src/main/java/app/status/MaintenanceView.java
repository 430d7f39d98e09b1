/*
 * Full-window maintenance screen built the same way as the connection-failure screen. showScreen
 * posts build to the UI thread. build adds a vertical LinearLayout with a spacer and three texts
 * to the decor view and keeps it as container for dismiss. show does nothing here.
 */
package app.status;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydavan.R;
import com.cydavan.modules.AppLogger;
import com.cydavan.modules.utils.MiscUtils;

public final class MaintenanceView extends ViewOverlay {
    /**
     * Drawable resource, used only when background is null.
     */
    public int backgroundRes;
    public BitmapDrawable background;

    public MaintenanceView(Activity activity) {
        super(activity);
    }

    @Override
    public final void show() {

    }

    @Override
    public final void showScreen() {
        try {
            activity.runOnUiThread(this::build);
        } catch (Exception e) {
            AppLogger.getInstance().log("Exception " + e.toString(), "Maintenance.show");
        }
    }

    /**
     * Builds the screen on the UI thread and lays it over the whole window: a spacer, then the
     * title, the message and the thanks line.
     */
    public final void build() {
        ViewGroup decorView = (ViewGroup) this.activity.getWindow().getDecorView();
        LinearLayout layout = new LinearLayout(this.activity);
        this.container = layout;
        if (this.background != null) {
            layout.setBackground(this.background);
        } else {
            layout.setBackgroundResource(this.backgroundRes);
        }
        layout.setOrientation(LinearLayout.VERTICAL);

        ImageView spacer = new ImageView(this.activity);
        spacer.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // -1 is MATCH_PARENT width and the height is 0, so the weights alone split the height.
        LinearLayout.LayoutParams spacerParams = new LinearLayout.LayoutParams(-1, 0);
        // The weights are 0.75 plus three times 2.5, a total of 8.25, so the spacer gets about 9%
        // of the height and each text about 30%.
        spacerParams.weight = 0.75f;
        spacer.setLayoutParams(spacerParams);
        layout.addView(spacer);

        layout.addView(newText(R.string.maintenanceTitle, 24, Gravity.CENTER_HORIZONTAL));
        // The message sits at the bottom of its slot and the thanks line at the top of the next
        // one, so the two read as one block under the title.
        layout.addView(newText(R.string.maintenanceMessage, 14, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM));
        layout.addView(newText(R.string.maintenanceThanks, 14, Gravity.CENTER_HORIZONTAL | Gravity.TOP));

        decorView.addView(layout);
    }

    public final TextView newText(int textRes, int size, int gravity) {
        TextView textView = new TextView(this.activity);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, 0);
        params.weight = 2.5f;
        textView.setLayoutParams(params);
        textView.setText(textRes);
        textView.setTextColor(Color.WHITE);
        // Unlike ConnectionFailView, the converted size is applied in dp units.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, MiscUtils.dpToPixels(size));
        textView.setGravity(gravity);
        textView.setTypeface(Typeface.createFromAsset(this.activity.getAssets(), "fonts/RobotoCondensed-Regular.ttf"));
        return textView;
    }
}
