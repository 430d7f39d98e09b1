/*
 * Full-window "load failed" screen built in code rather than inflated. AppStatusManager sets its
 * background fields and calls showScreen, which posts build to the UI thread. build adds a
 * vertical LinearLayout to the window's decor view and stores it as container, so
 * ViewOverlay.dismiss can remove it. show does nothing here.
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

public final class ConnectionFailView extends ViewOverlay {
    /**
     * Drawable resource, used only when background is null.
     */
    public int backgroundRes;
    public BitmapDrawable background;

    public ConnectionFailView(Activity activity) {
        super(activity);
    }

    @Override
    public final void show() {
    }

    @Override
    public final void showScreen() {
        try {
            // View creation and decor view changes have to happen on the UI thread, so build is
            // posted there.
            activity.runOnUiThread(this::build);
        } catch (Exception e) {
            AppLogger.getInstance().log("Exception " + e.toString(), "ConnectionFail.show");
        }
    }

    /**
     * Builds the "load failed" screen on the UI thread and lays it over the whole window: a spacer
     * taking 85% of the height, then the title and the message.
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
        // The child weights 8.5, 0.75 and 0.75 add up to this sum of 10.
        layout.setWeightSum(10);

        ImageView spacer = new ImageView(this.activity);
        spacer.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        LinearLayout.LayoutParams spacerParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // With WRAP_CONTENT height, the weight shares out only the space left after each child's
        // own height.
        spacerParams.weight = 8.5f;
        spacer.setLayoutParams(spacerParams);
        layout.addView(spacer);

        layout.addView(newText(R.string.loadGameFailedTitle, 24, Gravity.CENTER_HORIZONTAL));
        layout.addView(newText(R.string.loadGameFailedText, 14, Gravity.TOP | Gravity.CENTER_HORIZONTAL));

        decorView.addView(layout);
    }

    public final TextView newText(int textRes, int size, int gravity) {
        TextView textView = new TextView(this.activity);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.weight = 0.75f;
        textView.setLayoutParams(params);
        textView.setText(textRes);
        textView.setTextColor(Color.WHITE);
        // The value returned by dpToPixels is then read as sp, not as pixels.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, MiscUtils.dpToPixels(size));
        textView.setGravity(gravity);
        // The typeface is loaded from assets again on every call.
        textView.setTypeface(Typeface.createFromAsset(this.activity.getAssets(), "fonts/RobotoCondensed-Regular.ttf"));
        return textView;
    }
}
