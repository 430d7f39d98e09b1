/*
 * Shows a full-window loading overlay in one of two forms, chosen on the UI thread. When
 * DoubledownBridge reports an auth value that is neither null nor "NONE", it shows a progress-bar
 * layout with a timer-driven gauge; otherwise it shows a text-only indicator layout. Each layout
 * is inflated per device aspect ratio from RenderTypeHelper, given a bitmap or resource
 * background, and its message is rotated every 3 seconds through LoadingTextV2. The gauge loop
 * progressGaugeBar reposts itself every 33 ms and paces progressPercentByTimer against the
 * progress passed to setProgressPercentFromWeb until it reaches 100 or hide() runs. hide() and
 * initProgressGauge reset the shared progress fields.
 */
package com.cydavan.modules.overlay.overlayV2;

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
import com.cydavan.modules.overlay.AbstractOverlayController;
import com.cydavan.modules.utils.FontUtils;
import com.cydavan.modules.utils.RenderTypeHelper;
import com.cydavan.modules.utils.StringUtils;

public class LoadingV2 extends OverlayUIV2 {
	private static final String TAG = "LoadingV2";

	private TextView textView;
	private ImageView progressbarView;

	private final float PERCENT = 100f; // 퍼센트
	private final int SHOW_TEXT_TIME = 3000; // 로딩관련 글자 회전 시간, 3초
	private long INTERVAL_UPDATE_PROGRESS = 33; // 로딩 진행률 업데이트 주기, 0.033초

	private float DEFAULT_INCREASE_PERCENT = 0.2f; // 진행률 기본 증가량 (한 주기마다 더해지는 값의 기준)
	private final float MAX_PROGRESS_PERCENT = 100f; // 100%

	/**
	 * Set in show() by the auth check and reported through getIsProgressGauge.
	 */
	private boolean isProgressGauge = false;
	private int backgroundResource = R.drawable.bg;
	private BitmapDrawable themeBackgroundBitmap = null;

	// Game Progress Control
	private float progressPercentFromWeb = 0.0f; // 게임측 로딩 진행률
	private float progressPercentByTimer = 0.0f; // 타이머 기준 로딩 진행률
	private float increasePercent = 0.0f;
	/**
	 * isCallHide ends the gauge loop at its next tick; isCallProgressGauge keeps a second loop
	 * from starting until hide() clears it.
	 */
	private boolean isCallHide = false;
	private boolean isCallProgressGauge = false;

	/**
	 * Read from RenderTypeHelper once, then reused by every later build of either layout.
	 */
	private RenderTypeHelper.DEVICE_RATIO backgroundRatio;

	public LoadingV2(Activity activity) {
		super(activity);
	}

	@Override
	public void show(AbstractOverlayController.OVERLAY_STATE state) {
		try {
			// A show() call is ignored while the shared layout field is still set.
			if (null != linearLayout) {
				return;
			}

			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (null != DoubledownBridge.getInstance().getAuthAs()
							&& !StringUtils.equals(DoubledownBridge.getInstance().getAuthAs(), "NONE")) {
						isProgressGauge = true;
						// The text list is switched before the layout is built, so the first
						// rotated message comes from the matching list.
						setRotateText(LoadingTextV2.LOADING_TEXT_STATE.PROGRESSBAR);
						// Must run before setTimerUpdateGaugeBar, because the gauge loop posts
						// onto the progressbarView this method assigns.
						runProgressOverlay();
						setTimerUpdateGaugeBar();
					} else {
						isProgressGauge = false;
						setRotateText(LoadingTextV2.LOADING_TEXT_STATE.INDICATOR);
						runIndicatorOverlay();
					}
				}
			});
		} catch (Exception e) {
			LogWrapper.getInstance().sendAWSKinesisFireHoseForError("Exception " + e.toString(),
					"LoadingV2::show");
		}
	}

	@Override
	public void show() {
	}

	@Override
	public boolean getIsProgressGauge() {
		boolean res = isProgressGauge;
		return res;
	}

	@Override
	public float getProgressGaugePercent() {
		// Returns the timer-paced value, not the value last reported from the web side.
		return progressPercentByTimer;
	}

	@Override
	public void setResourcedownloadText(boolean value) {
		LoadingTextV2.getInstance().setIsDownloading(value);
	}

	private void setRotateText(LoadingTextV2.LOADING_TEXT_STATE state) {
		LoadingTextV2.getInstance().setLoadingText(state);
	}

	public void runIndicatorOverlay() {
		try {
			ViewGroup vg = (ViewGroup) activity.getWindow().getDecorView();

			Context context = MainApplication.getContext();
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			if (backgroundRatio == null)
				backgroundRatio = RenderTypeHelper.getDeviceRatio();
			
			View layout = null;
			// 2:1 and 4:3 screens get their own layouts; 16:9 and any other ratio share the
			// default layout.
			switch (backgroundRatio) {
			case RATIO_2_TO_1:
				layout = inflater.inflate(R.layout.loading_indicator_21, null);
				break;
			case RATIO_4_TO_3:
				layout = inflater.inflate(R.layout.loading_indicator_43, null);
				break;
			case RATIO_16_TO_9:
				layout = inflater.inflate(R.layout.loading_indicator, null);
				break;
			default:
				layout = inflater.inflate(R.layout.loading_indicator, null);
				break;
			}
			
			if(null != themeBackgroundBitmap) {
				layout.setBackground(themeBackgroundBitmap);
			} else {
				layout.setBackgroundResource(backgroundResource);
			}

			// The lookup relies on the indicator layout's child order: the root's third child is a
			// container whose first child is the TextView. If the XML is reordered, the casts
			// throw, the catch below logs the error, and nothing is added.
			ViewGroup layoutChild = (ViewGroup) ((ViewGroup) layout).getChildAt(2);
			textView = (TextView) layoutChild.getChildAt(0);

			// The inflated root must be a LinearLayout, because the shared field and the show()
			// guard use it.
			linearLayout = (LinearLayout) layout;
			
			// Only the three listed ratios call setText, which also starts the text rotation, and
			// 4:3 uses a smaller divider of 4.6.
			switch (backgroundRatio) {
			case RATIO_2_TO_1:
				setText(5.7f);
				break;
			case RATIO_4_TO_3:
				setText(4.6f);
				break;
			case RATIO_16_TO_9:
				setText(5.7f);
				break;
			}

			vg.addView(linearLayout);
		} catch (Exception e) {
			LogWrapper.getInstance().sendAWSKinesisFireHoseForError("Exception " + e.toString(),
					"LoadingV2::runIndicatorOverlay");
		}
	}

	public void runProgressOverlay() {
		try {
			ViewGroup vg = (ViewGroup) activity.getWindow().getDecorView();

			Context context = MainApplication.getContext();
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			if (backgroundRatio == null)
				backgroundRatio = RenderTypeHelper.getDeviceRatio();
			
			View layout = null;
			switch (backgroundRatio) {
			case RATIO_2_TO_1:
				layout = inflater.inflate(R.layout.loading_progressbar_21, null);
				break;
			case RATIO_4_TO_3:
				layout = inflater.inflate(R.layout.loading_progressbar_43, null);
				break;
			case RATIO_16_TO_9:
				layout = inflater.inflate(R.layout.loading_progressbar, null);
				break;
			default:
				layout = inflater.inflate(R.layout.loading_progressbar, null);
				break;
			}
			
			if(null != themeBackgroundBitmap) {
				layout.setBackground(themeBackgroundBitmap);
			} else {
				layout.setBackgroundResource(backgroundResource);
			}
			
			// In the progress layout, the root's second child holds the message TextView and its
			// fourth child holds the gauge ImageView.
			ViewGroup layoutChild = (ViewGroup) ((ViewGroup) layout).getChildAt(1);
			textView = (TextView) layoutChild.getChildAt(0);

			layoutChild = (ViewGroup) ((ViewGroup) layout).getChildAt(3);
			progressbarView = (ImageView) layoutChild.getChildAt(0);

			linearLayout = (LinearLayout) layout;
			
			switch (backgroundRatio) {
			case RATIO_2_TO_1:
				// Each ratio has its own gauge drawable, whose fill is later driven through
				// setImageLevel.
				progressbarView.setImageResource(R.drawable.loading_progress_bg_21);
				setText(5f);
				break;
			case RATIO_4_TO_3:
				progressbarView.setImageResource(R.drawable.loading_progress_bg_43);
				setText(4f);
				break;
			case RATIO_16_TO_9:
				progressbarView.setImageResource(R.drawable.loading_progress_bg);
				setText(5f);
				break;
			default:
				progressbarView.setImageResource(R.drawable.loading_progress_bg);
				setText(5f);
				break;
			}

			vg.addView(linearLayout);
		} catch (Exception e) {
			LogWrapper.getInstance().sendAWSKinesisFireHoseForError("Exception " + e.toString(),
					"LoadingV2::runProgressOverlay");
		}
	}

	// 타이머 기반 로딩 진행률 처리
	private void setTimerUpdateGaugeBar() {
		// Stops a repeated show() from starting a parallel loop that would advance the gauge twice
		// as fast.
		if (isCallProgressGauge) {
			return;
		}

		isCallProgressGauge = true;
		isCallHide = false;

		increasePercent = DEFAULT_INCREASE_PERCENT;
		progressPercentFromWeb = 0.0f;
		progressPercentByTimer = 0.0f;
		progressGaugeBar();
	}

	@Override
	public void setProgressPercentFromWeb(float progress) {
		progressPercentFromWeb = progress;
	}

	private void progressGaugeBar() {
		try {
			progressbarView.post(new Runnable() {
				@Override
				public void run() {
					// A positive diff means the timer gauge is ahead of the game's reported
					// progress.
					float diff = progressPercentByTimer - progressPercentFromWeb;

					// Once the web side reports 100, the gauge speeds up as it fills. At 85% the
					// step is 0.2 × 10 = 2 per 33 ms tick, about 60% per second.
					if (progressPercentFromWeb == 100) {
						if (progressPercentByTimer >= 90) {
							increasePercent = DEFAULT_INCREASE_PERCENT * 11f;
						} else if (progressPercentByTimer >= 80) {
							increasePercent = DEFAULT_INCREASE_PERCENT * 10f;
						} else if (progressPercentByTimer >= 70) {
							increasePercent = DEFAULT_INCREASE_PERCENT * 9f;
						} else if (progressPercentByTimer >= 60) {
							increasePercent = DEFAULT_INCREASE_PERCENT * 8f;
						} else {
							increasePercent = DEFAULT_INCREASE_PERCENT * 7f;
						}
					} else {
						// 로딩 진행률이 75%보다 낮을때는 여유있게 진행하고, 게임측 진행률보다 25% 넘게 앞서면 잠시 멈춘다
						if (progressPercentByTimer < 75) {
							if (diff > 25.0f) {
								increasePercent = 0.0f;
							} else if (diff > 20.0f) {
								increasePercent = DEFAULT_INCREASE_PERCENT * 0.5f;
							} else if (diff > 10.0f) {
								increasePercent = DEFAULT_INCREASE_PERCENT;
							} else if (diff > -1.0f) {
								increasePercent = DEFAULT_INCREASE_PERCENT;
							} else if (diff <= -1.0f) {
								increasePercent = DEFAULT_INCREASE_PERCENT;
							}
						} else {
							// At 75% and above the pacing is tight. The gauge stops when more than
							// 2 ahead and crawls at 0.04 when 0 to 2 ahead. It moves 0.2 within 1
							// point behind and 1.0 when at least 1 point behind.
							if (diff > 2.0f) {
								increasePercent = 0.0f;
							} else if (diff > 1.0f) {
								increasePercent = DEFAULT_INCREASE_PERCENT * 0.2f;
							} else if (diff > 0.0f) {
								increasePercent = DEFAULT_INCREASE_PERCENT * 0.2f;
							} else if (diff > -1.0f) {
								increasePercent = DEFAULT_INCREASE_PERCENT;
							} else if (diff <= -1.0f) {
								increasePercent = DEFAULT_INCREASE_PERCENT * 5f;
							}
						}
					}

					// Clamping to exactly 100 lets the inequality check below end the loop.
					progressPercentByTimer = Math.min(progressPercentByTimer + increasePercent, MAX_PROGRESS_PERCENT);
					updateGaugeBarByTimer(progressPercentByTimer);

					// The loop continues until the gauge reaches 100 or hide() sets isCallHide.
					if (progressPercentByTimer != MAX_PROGRESS_PERCENT && !isCallHide) {
						progressbarView.postDelayed(this, INTERVAL_UPDATE_PROGRESS);
					}
				}
			});
		} catch (Exception e) {
			// Failures here, such as a null progressbarView, are only logged, and no gauge loop
			// starts.
			Log.d(TAG, "progressGaugeBar: ", e);
		}
	}

	@Override
	public void initProgressGauge() {
		super.initProgressGauge();

		// Resets the values a running loop reads but leaves isCallProgressGauge as it is, so it
		// does not start a new loop.
		isCallHide = false;

		increasePercent = DEFAULT_INCREASE_PERCENT;
		progressPercentFromWeb = 0.0f;
		progressPercentByTimer = 0.0f;
	}

	@Override
	public void hide() {
		super.hide();

		// Setting the flag makes a pending gauge tick stop posting. Clearing isCallProgressGauge
		// lets the next show() start a fresh loop.
		isCallHide = true;
		isCallProgressGauge = false;
		progressPercentFromWeb = 0.0f;
		progressPercentByTimer = 0.0f;
	}

	@Override
	public void updateGaugeBarByTimer(float progress) {
		// Maps 0–100% onto the drawable level range 0–10000; for example 42.5% gives level 4250.
		int level = (int) (progress * 100);

		if (linearLayout == null || progressbarView == null) {
			return;
		}

		progressbarView.setImageLevel(level);
	}

	// 로딩 문구의 폰트 크기와 서체를 설정하고 문구 회전을 시작한다
	private void setText(float divider) {
		// The divider is passed to FontUtils.scaleLoadingFont to get the size in sp.
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, FontUtils.scaleLoadingFont(divider));
		textView.setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/FuturaBTMediumCondensed.ttf"));
		rotateText();
	}

	// 타이머 기반 문구들 회전 (3초 주기)
	private void rotateText() {
		textView.post(new Runnable() {
			@Override
			public void run() {
				// The chain stops once the layout field or textView is null. Each setText call
				// starts its own chain.
				if (null != linearLayout && null != textView) {
					textView.setText(LoadingTextV2.getInstance().getLoadingText());
					textView.postDelayed(this, SHOW_TEXT_TIME);
				}
			}
		});
	}

	@Override
	public void setBackground(int resId) {
		try {
			// Only stored; applied when the next layout is built.
			backgroundResource = resId;
		} catch (Exception e) {
			LogWrapper.getInstance().sendAWSKinesisFireHoseForError("Exception " + e.toString(),
					"LoadingV2::setBackground");
		}
	}
	
	@Override
	public void setBackground(BitmapDrawable bitmap) {
		try {
			themeBackgroundBitmap = bitmap;
		} catch (Exception e) {
			LogWrapper.getInstance().sendAWSKinesisFireHoseForError("Exception " + e.toString(),
					"LoadingV2::setBackground");
		}
	}
}
