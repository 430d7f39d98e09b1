/*
 * Builds a full-window connection-failure screen and lays it over the activity's decor view on the
 * UI thread. show() creates a vertical LinearLayout in the inherited linearLayout field, then
 * setDummy, setTitle and setMsg each append one child in that order, so they stack top to bottom.
 * The background comes from the bitmap given to setBackground(BitmapDrawable) when one is set,
 * otherwise from the resource id, which defaults to R.drawable.bg. Both setters only store a
 * field, so they must run before show() to take effect.
 */
package com.cydavan.modules.overlay.overlayV2;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydavan.R;
import com.cydavan.modules.LogWrapper;
import com.cydavan.modules.overlay.AbstractOverlayController;
import com.cydavan.modules.utils.FontUtils;

public class ConnectionFailV2 extends OverlayUIV2 {
	
	/**
	 * Used only when themeBackgroundBitmap is null, since the bitmap takes priority in show().
	 */
	private int resBackground = R.drawable.bg;
	private BitmapDrawable themeBackgroundBitmap = null;
	
	public ConnectionFailV2(Activity activity) {
		super(activity);
	}

	@Override
	public void show(AbstractOverlayController.OVERLAY_STATE state) {
		
	}

	@Override
	public void show() {
		try {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ViewGroup vg = (ViewGroup)activity.getWindow().getDecorView();
					// A fresh layout is built on every call and kept in the shared linearLayout
					// field, which the helper methods below append to.
					linearLayout = new LinearLayout(activity);
					
					if(null != themeBackgroundBitmap) {
						linearLayout.setBackground(themeBackgroundBitmap);
					} else {
						linearLayout.setBackgroundResource(resBackground);
					}
					linearLayout.setOrientation(LinearLayout.VERTICAL);
					// Child weights sum to this total: spacer 8.5 + title 0.75 + message 0.75 =
					// 10, so the empty spacer takes about 85% of the height and the text sits in
					// the lower part.
					linearLayout.setWeightSum(10f);
					
					// Call order sets the on-screen order, because each helper appends to the end
					// of linearLayout.
					setDummy();
					setTitle();
					setMsg();

					// The overlay is attached only after all children are in place.
					vg.addView(linearLayout);
				}
			});
		} catch(Exception e) {
			LogWrapper.getInstance().sendAWSKinesisFireHoseForError("Exception " + e.toString(), "ConnectionFailV2::show");
		}
	}
	
	@Override
	public void setBackground(int resId) {
		// Only stored; applied the next time show() builds the layout.
		resBackground = resId;
	}
	
	@Override
	public void setBackground(BitmapDrawable bitmap) {
		themeBackgroundBitmap = bitmap;
	}
	
	private void setLogo() {
		ImageView imgLogo = new ImageView(activity);
		imgLogo.setImageResource(R.drawable.img_logo);
		imgLogo.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		param.weight = 1.0f;
		param.setMargins(0, 0, 0, 0);
		imgLogo.setLayoutParams(param);
		linearLayout.addView(imgLogo);
	}
	
	private void setDummy() {
		// No drawable is set, so this ImageView is an empty spacer whose height comes from its 8.5
		// weight.
		ImageView imgLogo = new ImageView(activity);
		imgLogo.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		param.weight = 8.5f;
		param.setMargins(0, 0, 0, 0);
		imgLogo.setLayoutParams(param);
		linearLayout.addView(imgLogo);
	}
	
	private void setTitle() {
		TextView title = new TextView(activity);
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		param.weight = 0.75f;
		title.setLayoutParams(param);
		title.setText(R.string.loadGameFailedTitle);
		title.setTextColor(Color.WHITE);
        // The base size of 24 is passed through FontUtils.scaleFont and applied in sp units.
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, FontUtils.scaleFont(24));
		title.setGravity(Gravity.CENTER_HORIZONTAL);
		// The typeface is loaded from the app's assets on each call.
		title.setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/FuturaBTMediumCondensed.ttf"));
		linearLayout.addView(title);
	}
	
	private void setMsg() {
		TextView msg = new TextView(activity);
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		param.weight = 0.75f;
		msg.setLayoutParams(param);
		msg.setText(R.string.loadGameFailedText);
		msg.setTextColor(Color.WHITE);
		msg.setTextSize(TypedValue.COMPLEX_UNIT_SP, FontUtils.scaleFont(14));
		// The message is aligned to the top of its weighted slot so it sits directly under the
		// title.
		msg.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		msg.setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/FuturaBTMediumCondensed.ttf"));
		linearLayout.addView(msg);
	}
}
