/*
 * Loading screen with two forms chosen by the login type: an indicator with rotating messages, or
 * a progress bar driven by ProgressAnimator. show posts build to the UI thread once per attached
 * container. build inflates a layout for the device ratio, finds the label (and the bar image) by
 * child position and adds the layout to the decor view. It starts LabelRotator through
 * setLabelSize and, for the bar, starts the animation. The message set lives in the shared
 * LoadingMessages instance.
 */
package app.status;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.bridge.DoubledownBridge;

import com.cydavan.MainApplication;
import com.cydavan.R;
import com.cydavan.modules.AppLogger;
import com.cydavan.modules.utils.RenderTypeHelper;

import java.util.ArrayList;
import java.util.Arrays;

public final class LoadingView extends ViewOverlay {
    /**
     * True only in the progress-bar form; isActive returns it, and that keeps StatusPoller
     * waiting.
     */
    public boolean done = false;
    public int backgroundRes = R.drawable.bg;
    public BitmapDrawable background = null;

    /**
     * Set by dismiss and read by ProgressAnimator to stop rescheduling.
     */
    public boolean stopped = false;
    /**
     * Guards startProgress so that one animator chain runs per start.
     */
    public boolean started = false;
    /**
     * Amount ProgressAnimator adds per tick; it is recomputed before each use.
     */
    public float step = 0.0F;
    /**
     * Percentage the bar moves toward, set through setProgress.
     */
    public float target = 0.0F;
    /**
     * Shown percentage, from 0 to 100.
     */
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

    @Override
    public final void dismiss() {
        super.dismiss();
        // stopped ends the current animator chain at its next tick, and clearing started lets a
        // later startProgress run again.
        this.stopped = true;
        this.started = false;
        this.target = 0.0F;
        this.progress = 0.0F;
    }

    @Override
    public final void reset() {
        // Clearing stopped lets a new animator chain keep rescheduling itself.
        this.stopped = false;
        this.step = 0.2F;
        this.target = 0.0F;
        this.progress = 0.0F;
    }

    @Override
    public final void setProgress(float target) {
        this.target = target;
    }

    public ImageView icon;
    public TextView label;

    /**
     * Read once, on first inflation, and reused for the layout, the label size and the bar image.
     */
    public RenderTypeHelper.DEVICE_RATIO ratio;

    /**
     * Swaps in a message set only when the mode changes, so rebuilding the same form keeps the
     * current position. The chosen string array must not be empty, since nextInt(0) throws.
     */
    public static void setIndicatorMode(LoadingMessages.Mode mode) {
        LoadingMessages manager = LoadingMessages.Holder.INSTANCE;
        Resources resources = manager.resources;

        if (manager.mode != mode) {
            manager.mode = mode;

            // Ordinal 0 loads the indicator messages and ordinal 1 the progress-bar messages.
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
            // An attached container means the screen is already built, so repeat calls from
            // applyStatus add nothing.
            if (this.container != null) {
                return;
            }

            this.activity.runOnUiThread(this::build);
        } catch (Exception e) {
            AppLogger.getInstance().log("Exception " + e.toString(), "Loading.show");
        }
    }

    @Override
    public final void showScreen() {}

    /**
     * These setters only store the value; it takes effect when build inflates the layout, so it
     * must be set before show.
     */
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
        Activity activity = MainApplication.getActivity();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;
        // Unit 1 is COMPLEX_UNIT_DIP. For example, 1080 by 1920 pixels at density 3 gives 360 dp
        // on the short side, and 5.7 percent of that is about 20.5 dp.
        label.setTextSize(1, ((float) (width > height ? height : width)) / displayMetrics.density / 100.0f * sizePercent);
        this.label.setTypeface(Typeface.createFromAsset(this.activity.getAssets(), "fonts/LeagueSpartan-SemiBold.ttf"));
        // Starts the message rotation; each call posts one rotator.
        this.label.post(new LabelRotator());
    }

    /**
     * Builds the screen on the UI thread: with no login type, the indicator with its messages;
     * otherwise the progress bar, which ProgressAnimator then moves.
     */
    public final void build() {
        int loginType = 0;
        // A failure to read the login type is taken as none, which gives the indicator.
        try {
            loginType = DoubledownBridge.getInstance().getLoginType();
        } catch (Exception ignored) {
        }
        // 0 is no stored login type and 1 is NONE.
        if (loginType == 0 || loginType == 1) {
            // With done false, StatusPoller stops waiting and finishes loading at once.
            this.done = false;
            setIndicatorMode(LoadingMessages.Mode.INDICATOR);
            runIndicatorOverlay();
        } else {
            // With done true, StatusPoller keeps polling until the bar reaches 100.
            this.done = true;
            setIndicatorMode(LoadingMessages.Mode.PROGRESSBAR);
            runProgressOverlay();
            startProgress();
        }
    }

    /**
     * Inflates the form's layout for the device ratio (2:1, 4:3 or the default) with the screen's
     * background. The device ratio is read once and kept for both forms.
     */
    private View inflateForRatio(ViewGroup vg, int layout, int layout21, int layout43) {
        LayoutInflater layoutInflater = (LayoutInflater) MainApplication.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (this.ratio == null) {
            this.ratio = RenderTypeHelper.getDeviceRatio();
        }
        View inflatedView;
        switch (this.ratio) {
            case RATIO_2_TO_1:
                // attachToRoot is false because vg only supplies layout parameters; the caller
                // adds the view after finding its children.
                inflatedView = layoutInflater.inflate(layout21, vg, false);
                break;
            case RATIO_4_TO_3:
                inflatedView = layoutInflater.inflate(layout43, vg, false);
                break;
            default:
                inflatedView = layoutInflater.inflate(layout, vg, false);
                break;
        }
        if (this.background != null) {
            inflatedView.setBackground(this.background);
        } else {
            inflatedView.setBackgroundResource(this.backgroundRes);
        }
        return inflatedView;
    }

    public final void runIndicatorOverlay() {
        try {
            ViewGroup vg = (ViewGroup) this.activity.getWindow().getDecorView();
            View inflatedView = inflateForRatio(vg, R.layout.loading_indicator, R.layout.loading_indicator_21, R.layout.loading_indicator_43);
            // The indicator layouts hold the label as the first child of their third child.
            this.label = (TextView) ((ViewGroup) ((ViewGroup) inflatedView).getChildAt(2)).getChildAt(0);
            this.container = (LinearLayout) inflatedView;
            // Label size is given as a percent of the short side: 4.6 on 4:3 screens and 5.7
            // otherwise.
            setLabelSize(this.ratio == RenderTypeHelper.DEVICE_RATIO.RATIO_4_TO_3 ? 4.6f : 5.7f);
            vg.addView(this.container);
        } catch (Exception e) {
            AppLogger.getInstance().log("Exception " + e.toString(), "Loading.runIndicatorOverlay");
        }
    }

    public final void runProgressOverlay() {
        try {
            ViewGroup vg = (ViewGroup) this.activity.getWindow().getDecorView();
            View inflatedView = inflateForRatio(vg, R.layout.loading_progressbar, R.layout.loading_progressbar_21, R.layout.loading_progressbar_43);
            // The progress layouts hold the label in their second child and the bar in their fourth.
            ViewGroup root = (ViewGroup) inflatedView;
            this.label = (TextView) ((ViewGroup) root.getChildAt(1)).getChildAt(0);
            // The bar is an ImageView whose drawable level ProgressAnimator sets from 0 to 10000.
            this.icon = (ImageView) ((ViewGroup) root.getChildAt(3)).getChildAt(0);
            this.container = (LinearLayout) inflatedView;
            // inflateForRatio has just set ratio, so it is not null here.
            switch (this.ratio) {
                case RATIO_2_TO_1:
                    this.icon.setImageResource(R.drawable.loading_progress_bg_21);
                    setLabelSize(5f);
                    break;
                case RATIO_4_TO_3:
                    this.icon.setImageResource(R.drawable.loading_progress_bg_43);
                    setLabelSize(4f);
                    break;
                default:
                    this.icon.setImageResource(R.drawable.loading_progress_bg);
                    setLabelSize(5f);
                    break;
            }
            vg.addView(this.container);
        } catch (Exception e) {
            AppLogger.getInstance().log("Exception " + e.toString(), "Loading.runProgressOverlay");
        }
    }

    /**
     * Starts the ProgressAnimator chain once; dismiss ends it and allows the next start.
     */
    public final void startProgress() {
        if (this.started) return;
        this.started = true;
        // reset zeroes progress and target and clears stopped before the first tick is posted.
        reset();
        try {
            // icon is null if runProgressOverlay failed; the exception is then dropped and no
            // animation runs.
            this.icon.post(new ProgressAnimator(this));
        } catch (Exception e) {
            e.toString();
        }
    }

    /**
     * Shows the next loading message every 3 seconds while the screen is up.
     */
    public final class LabelRotator implements Runnable {
        @Override
        public final void run() {
            // dismiss nulls container on the UI thread, which ends this chain at the next tick.
            if (container != null && label != null) {
                label.setText(LoadingMessages.Holder.INSTANCE.next());
                label.postDelayed(this, 3000L);
            }
        }
    }
}
