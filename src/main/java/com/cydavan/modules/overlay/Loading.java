/*
 * Shows the loading overlay in one of two forms, chosen by the bridge's auth type: a text
 * indicator when no auth type is known, or a progress bar driven by a timer otherwise. The layout
 * variant is picked by the device's aspect ratio. Child views are then found by fixed child
 * indices, so the XML layouts must keep that shape. The gauge is a runnable that reposts itself
 * every 33 ms and moves progressPercentByTimer toward the percent reported by the web. It pauses
 * when it is far ahead and speeds up once the web reports 100. hide() stops that loop and resets
 * both percents.
 */
package com.cydavan.modules.overlay;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydavan.MainApplication;
import com.cydavan.R;
import com.cydavan.modules.LogWrapper;
import com.cydavan.modules.doubledownbridge.DoubledownBridge;
import com.cydavan.modules.login.api.AuthType;
import com.cydavan.modules.utils.FontUtils;
import com.cydavan.modules.utils.RenderTypeHelper;

public class Loading extends OverlayUI {
    private final String TAG = "Loading";
    private final float PERCENT = 100f;
    /**
     * How long, in milliseconds, each rotating loading text stays up before the next one replaces
     * it.
     */
    private final int SHOW_TEXT_TIME = 3000;
    private final float MAX_PROGRESS_PERCENT = PERCENT;
    private TextView textView;
    private ImageView progressbarView;
    /**
     * Gauge tick period in milliseconds. At about 30 ticks a second, the default step of 0.2 adds
     * roughly 6 percent per second.
     */
    private long INTERVAL_UPDATE_PROGRESS = 33;

    private RenderTypeHelper.DEVICE_RATIO backgroundRatio;
    private boolean isProgressGauge = false;
    private int backgroundResource = R.drawable.bg;
    private BitmapDrawable themeBackgroundBitmap = null;

    /**
     * Set by hide() and checked on every gauge tick to stop the rescheduling; cleared when a new
     * gauge run starts.
     */
    private boolean isCallHide = false;
    /**
     * Prevents a second gauge loop from starting while one is already running; hide() clears it.
     */
    private boolean isCallProgressGauge = false;

    //For Timer
    final float DEFAULT_INCREASE_PERCENT = 0.2f;
    float increasePercent = 0f; // percentage that the values increase from 0 to 100.
    float progressPercentFromWeb  = 0f; //percentage from api
    float progressPercentByTimer = 0f; // percentage of current progressbar

    public Loading(final Activity act) {
        super(act);
    }

    @Override
    public void show() {

    }

    @Override
    public void show(AbstractOverlayController.OVERLAY_STATE state) {
        try {
            if (linearLayout != null) return; //already shows
            activity.runOnUiThread(() -> {
                AuthType authType = null;
                // Any failure while reading the auth type leaves it null, which falls back to the
                // indicator overlay.
                try {
                    authType = DoubledownBridge.getInstance().getAuthType();
                } catch (Exception ignored) {
                }
                if (authType == null || AuthType.NONE.equals(authType)) {
                    isProgressGauge = false;
                    setRotateText(LoadingText.LOADING_TEXT_STATE.INDICATOR);
                    runIndicatorOverlay();
                } else {
                    isProgressGauge = true;
                    setRotateText(LoadingText.LOADING_TEXT_STATE.PROGRESSBAR);
                    // Must come before the timer starts, because the gauge loop posts through
                    // progressbarView and this method is what assigns it.
                    runProgressOverlay();
                    setTimerUpdateGaugeBar();
                }
            });
        } catch (Exception e) {
            LogWrapper.getInstance().sendAWSKinesisFireHoseForError("Exception " + e.toString(), "Loading.show");
        }
    }

    @Override
    public boolean getIsProgressGauge() {
        return isProgressGauge;
    }

    @Override
    public float getProgressGaugePercent() {
        return progressPercentByTimer;
    }

    private void setRotateText(LoadingText.LOADING_TEXT_STATE state) {
        LoadingText loadingText = LoadingText.getInstance();
        loadingText.setLoadingText(state);
    }

    public void runIndicatorOverlay() {
        try {
            ViewGroup vg = (ViewGroup) activity.getWindow().getDecorView();
            LayoutInflater layoutInflater = (LayoutInflater) MainApplication.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // The device ratio is looked up once and cached for later shows.
            if (backgroundRatio == null) {
                backgroundRatio = RenderTypeHelper.getDeviceRatio();
            }
            View inflatedView;

            // default shares the RATIO_16_TO_9 branch, so any other ratio uses the 16:9 layout.
            switch (backgroundRatio) {
                default:
                case RATIO_16_TO_9:
                    inflatedView = layoutInflater.inflate(R.layout.loading_indicator, vg, false);
                    break;
                case RATIO_2_TO_1:
                    inflatedView = layoutInflater.inflate(R.layout.loading_indicator_21, vg, false);
                    break;
                case RATIO_4_TO_3:
                    inflatedView = layoutInflater.inflate(R.layout.loading_indicator_43, vg, false);
                    break;
            }

            if (themeBackgroundBitmap != null) {
                inflatedView.setBackground(themeBackgroundBitmap);
            } else {
                inflatedView.setBackgroundResource(backgroundResource);
            }

            ViewGroup viewGroup = (ViewGroup) inflatedView;
            // Child 2 of the root must be a ViewGroup whose first child is the TextView. Any other
            // shape throws a ClassCastException or NullPointerException, which is caught below and
            // reported.
            ViewGroup linearLayout3 = (ViewGroup) viewGroup.getChildAt(2);
            textView = (TextView) linearLayout3.getChildAt(0);

            linearLayout = (LinearLayout) inflatedView;

            // For any ratio other than these three, no text size is set and the text rotation
            // never starts, because setText is what starts it.
            switch (backgroundRatio) {
                case RATIO_16_TO_9:
                case RATIO_2_TO_1:
                    setText(5.7f);
                    break;
                case RATIO_4_TO_3:
                    setText(4.6f);
                    break;
                default:
                    break;
            }
            vg.addView(linearLayout);

        } catch (Exception e) {
            LogWrapper.getInstance().sendAWSKinesisFireHoseForError("Exception " + e.toString(), "Loading.runIndicatorOverlay");
        }
    }

    public void runProgressOverlay() {
        try {
            ViewGroup vg = (ViewGroup) activity.getWindow().getDecorView();
            LayoutInflater layoutInflater = (LayoutInflater) MainApplication.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            if (backgroundRatio == null) {
                backgroundRatio = RenderTypeHelper.getDeviceRatio();
            }
            View inflatedView;

            switch (backgroundRatio) {
                default:
                case RATIO_16_TO_9:
                    inflatedView = layoutInflater.inflate(R.layout.loading_progressbar, vg, false);
                    break;
                case RATIO_2_TO_1:
                    inflatedView = layoutInflater.inflate(R.layout.loading_progressbar_21, vg, false);
                    break;
                case RATIO_4_TO_3:
                    inflatedView = layoutInflater.inflate(R.layout.loading_progressbar_43, vg, false);
                    break;
            }

            if (themeBackgroundBitmap != null) {
                inflatedView.setBackground(themeBackgroundBitmap);
            } else {
                inflatedView.setBackgroundResource(backgroundResource);
            }

            ViewGroup viewGroup = (ViewGroup) inflatedView;
            // In the progress-bar layouts, children 1 and 3 of the root hold the text row and the
            // bar row.
            ViewGroup linearLayout2 = (ViewGroup) viewGroup.getChildAt(1);
            textView = (TextView) linearLayout2.getChildAt(0);

            ViewGroup linearLayout3 = (ViewGroup) viewGroup.getChildAt(3);
            progressbarView = (ImageView) linearLayout3.getChildAt(0);
            linearLayout = (LinearLayout) inflatedView;

            switch (backgroundRatio) {

                case RATIO_16_TO_9:
                    progressbarView.setImageResource(R.drawable.loading_progress_bg);
                    setText(5f);
                    break;
                case RATIO_2_TO_1:
                    progressbarView.setImageResource(R.drawable.loading_progress_bg_21);
                    setText(5f);
                    break;
                case RATIO_4_TO_3:
                    progressbarView.setImageResource(R.drawable.loading_progress_bg_43);
                    setText(4f);
                    break;
                default:
                    progressbarView.setImageResource(R.drawable.loading_progress_bg);
                    setText(5f);
                    break;
            }

            vg.addView(linearLayout);

        } catch (Exception e) {
            LogWrapper.getInstance().sendAWSKinesisFireHoseForError("Exception " + e.toString(), "Loading.runProgressOverlay");
        }
    }

    private void setTimerUpdateGaugeBar() {
        // The percents are reset only when a new loop actually starts; a repeat call while a loop
        // is running changes nothing.
        if (isCallProgressGauge) return;
        isCallProgressGauge = true;
        isCallHide = false;
        increasePercent = DEFAULT_INCREASE_PERCENT;
        progressPercentFromWeb = 0;
        progressPercentByTimer = 0;
        progressGaugeBar();
    }

    @Override
    public void setProgressPercentFromWeb(float percent) {
        progressPercentFromWeb = percent;
    }

    private void progressGaugeBar() {
        try {

            progressbarView.post(new Runnable() {
                @Override
                public void run() {

                    // Positive when the bar is ahead of the web value. For example, a bar at 50
                    // with the web at 20 gives 30, which is above 25, so the step becomes 0 and
                    // the bar waits for the web to catch up.
                    float diffPercent = progressPercentByTimer - progressPercentFromWeb;
                    // Once the web reports 100, the step grows from 1.4 to 2.2 per tick the
                    // further the bar has already gone; from 60 the bar moves 1.6 per tick.
                    if (progressPercentFromWeb == 100) {
                        if (progressPercentByTimer >= 90) {
                            increasePercent = 2.2f;
                        } else if (progressPercentByTimer >= 80) {
                            increasePercent = 2.0f;
                        } else if (progressPercentByTimer >= 70) {
                            increasePercent = 1.8000001f;
                        } else if (progressPercentByTimer >= 60) {
                            increasePercent = 1.6f;
                        } else {
                            increasePercent = 1.4f;
                        }
                    } else {
                        //current timer
                        if (progressPercentByTimer < 75) {
                            if (diffPercent > 25) {
                                increasePercent = 0f;
                            } else if (diffPercent > 20) {
                                increasePercent = 0.1f;
                            } else if (diffPercent > 10) {
                                increasePercent = 0.2f;
                            } else if (diffPercent > -1) {
                                increasePercent = 0.2f;
                            } else if (diffPercent <= -1) {
                                increasePercent = 0.2f;
                            }
                        } else {
                            // From 75 upward the rules tighten. More than 2 ahead stalls, up to 2
                            // ahead creeps at 0.04, and within 1 behind steps 0.2. At 1 or more
                            // behind it steps 1: a bar at 80 with the web at 90 gains 1 per tick
                            // until the gap is under 1.
                            if (diffPercent > 2) {
                                increasePercent = 0f;
                            } else if (diffPercent > 1) {
                                increasePercent = 0.040000003f;
                            } else if (diffPercent > 0) {
                                increasePercent = 0.040000003f;
                            } else if (diffPercent > -1) {
                                increasePercent = 0.2f;
                            } else if (diffPercent <= -1) {
                                increasePercent = 1f;
                            }

                        }
                    }

                    progressPercentByTimer += increasePercent;
                    // Clamping means the bar never passes 100 even when the last step overshoots.
                    progressPercentByTimer = Math.min(progressPercentByTimer, MAX_PROGRESS_PERCENT);
                    updateGaugeBarByTimer(progressPercentByTimer);

                    // The exact float comparison works because Math.min returns
                    // MAX_PROGRESS_PERCENT itself once the sum reaches it. Until then the loop
                    // keeps ticking, even with a step of 0.
                    if (progressPercentByTimer != MAX_PROGRESS_PERCENT && !isCallHide) {
                        progressbarView.postDelayed(this, INTERVAL_UPDATE_PROGRESS);
                    }
                }
            });
        } catch (Exception e ) {
            // Reached when the post itself fails, for example when progressbarView is still null
            // because the progress layout failed to build.
            Log.d(TAG, "progressGaugeBar: ", e);
        }
    }

    @Override
    public void initProgressGauge() {
        super.initProgressGauge();
        isCallHide = false;
        increasePercent = DEFAULT_INCREASE_PERCENT;
        progressPercentFromWeb = 0;
        progressPercentByTimer = 0;
    }

    @Override
    public void hide() {
        super.hide();
        // The running gauge loop sees this flag at its next tick and stops reposting.
        isCallHide = true;
        // Cleared so that the next progress show starts a fresh loop.
        isCallProgressGauge = false;
        progressPercentFromWeb = 0;
        progressPercentByTimer = 0;
    }

    @Override
    public void updateGaugeBarByTimer(float percent) {
        // Drawable levels run from 0 to 10000, so multiplying by 100 maps 100 percent to 10000;
        // 42.5 percent gives level 4250.
        int level = (int) (percent * 100f);
        if (linearLayout != null && progressbarView != null) {
            progressbarView.setImageLevel(level);
        }
    }

    /**
     * Requires textView to be assigned already; it also starts the text rotation.
     */
    private void setText(float size) {
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, FontUtils.scaleLoadingFont(size));
        Typeface tf = Typeface.createFromAsset(activity.getAssets(), "fonts/LeagueSpartan-SemiBold.ttf");
        textView.setTypeface(tf);
        rotateText(); //rotate texts
    }

    /**
     * Reposts itself every 3000 ms while linearLayout and textView are non-null. The text comes
     * from the shared LoadingText, whose state show() set.
     */
    private void rotateText() {
        textView.post(new Runnable() {
            @Override
            public void run() {
                if (linearLayout != null && textView != null) {
                    textView.setText(LoadingText.getInstance().getLoadingText());
                    textView.postDelayed(this, SHOW_TEXT_TIME);
                }
            }
        });
    }

    @Override
    public void setBackground(int res) {
        try {
            // Only stores the resource; it is applied when the next overlay is inflated.
            backgroundResource = res;
        } catch (Exception e) {
            LogWrapper.getInstance().sendAWSKinesisFireHoseForError("Exception " + e.toString(), "Loading.setBackground");
        }
    }

    @Override
    public void setBackground(BitmapDrawable bitmapDrawable) {
        try {
            themeBackgroundBitmap = bitmapDrawable;
        } catch (Exception e) {
            LogWrapper.getInstance().sendAWSKinesisFireHoseForError("Exception " + e.toString(), "Loading.setBackground");
        }
    }
}
