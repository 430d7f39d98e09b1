package app.status;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.widget.ImageView;
import android.widget.TextView;

import callbacks.ViewCallback;

import com.cydavan.MainApplication;
import com.cydavan.R;
import com.cydavan.modules.AppLogger;
import com.cydavan.modules.utils.RenderTypeHelper;
import com.ironsource.ch;

import java.util.ArrayList;
import java.util.Arrays;

public final class LoadingView extends ViewOverlay {
    public boolean done = false;
    public int backgroundRes = R.drawable.bg;
    public BitmapDrawable background = null;

    public boolean stopped = false;
    public boolean started = false;
    public float step = 0.0F;
    public float target = 0.0F;
    public float progress = 0.0F;

    public LoadingView(Activity activity) {
        super(activity);
    }

    @Override
    public final boolean isActive() {
        return this.done;
    }

    @Override
    public final float getProgress() {
        return this.progress;
    }

    /**
     * stopped ends the ProgressAnimator chain. Zeroing progress makes getProgress report 0 once
     * dismissed.
     */
    @Override
    public final void dismiss() {
        super.dismiss();
        this.stopped = true;
        this.started = false;
        this.target = 0.0F;
        this.progress = 0.0F;
    }

    /**
     * Clears stopped so a new animator run keeps rescheduling, and restores the default step.
     */
    @Override
    public final void reset() {
        this.stopped = false;
        this.step = 0.2F;
        this.target = 0.0F;
        this.progress = 0.0F;
    }

    /**
     * Only sets the goal. ProgressAnimator moves progress toward it over time.
     */
    @Override
    public final void setProgress(float target) {
        this.target = target;
    }

    public ImageView icon;
    public TextView label;

    public RenderTypeHelper.DEVICE_RATIO ratio;

    /**
     * Only a change of mode replaces the list. Setting the same mode again keeps the current list
     * and index.
     */
    public static void setIndicatorMode(LoadingMessages.Mode mode) {
        LoadingMessages manager = LoadingMessages.Holder.INSTANCE;
        Resources resources = manager.resources;

        if (manager.mode != mode) {
            manager.mode = mode;

            // Switches on ordinals, so reordering Mode changes which array each mode loads. Any
            // other ordinal keeps the previous list.
            switch (mode.ordinal()) {
                case 0:
                    manager.messages = new ArrayList<>(Arrays.asList(resources.getStringArray(R.array.loading_indicator_string_array)));
                    break;
                case 1:
                    manager.messages = new ArrayList<>(Arrays.asList(resources.getStringArray(R.array.loading_progressbar_string_array)));
                    break;
            }

            // Start from a random message of the chosen set.
            manager.index = manager.random.nextInt(manager.messages.size());
        }
    }

    @Override
    public final void show() {
        try {
            // Once the container exists, repeated applyStatus calls do not build a second overlay.
            if (this.container != null) {
                return;
            }

            this.activity.runOnUiThread(new ch(this, 7));
        } catch (Exception e) {
            AppLogger.getInstance().log("Exception " + e.toString(), "Loading.show");
        }
    }

    /**
     * Does nothing; this overlay is shown through show.
     */
    @Override
    public final void showScreen() {}

    public final void setBackgroundRes(int backgroundRes) {
        try {
            this.backgroundRes = backgroundRes;
        } catch (Exception e) {
            AppLogger.getInstance().log("Exception " + e.toString(), "Loading.setBackground");
        }
    }

    public final void setBackground(BitmapDrawable bitmap) {
        try {
            this.background = bitmap;
        } catch (Exception e) {
            AppLogger.getInstance().log("Exception " + e.toString(), "Loading.setBackground");
        }
    }

    // Text size is given as a percentage of the screen's shorter side in dp.
    public final void setLabelSize(float sizePercent) {
        TextView label = this.label;
        // Metrics come from the application's current activity, not the one this view was built
        // with.
        Activity activity = MainApplication.getActivity();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;
        // A 1080x1920 screen at density 3 has a shorter side of 360 dp, so sizePercent 5 gives 18
        // dp.
        label.setTextSize(1, ((float) (width > height ? height : width)) / displayMetrics.density / 100.0f * sizePercent);
        // The font is loaded from assets on every call.
        this.label.setTypeface(Typeface.createFromAsset(this.activity.getAssets(), "fonts/LeagueSpartan-SemiBold.ttf"));
        this.label.post(new ViewCallback(this, 1));
    }
}
