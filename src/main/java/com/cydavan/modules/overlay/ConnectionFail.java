/*
 * Builds the connection-failure screen as a vertical LinearLayout added on top of the activity's
 * decor view. show() posts the build to the UI thread. A bitmap background stored beforehand takes
 * priority over the resource ID, which defaults to R.drawable.bg. The weight sum of 10 is split
 * into an 8.5 blank spacer followed by a title and a message at 0.75 each (8.5 + 0.75 + 0.75 =
 * 10), which pushes the text toward the bottom. The background setters only store values, so they
 * take effect at the next show().
 */
package com.cydavan.modules.overlay;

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
import com.cydavan.modules.LogWrapper;
import com.cydavan.modules.utils.FontUtils;

public class ConnectionFail extends OverlayUI {
    private int resBackground = R.drawable.bg;
    private BitmapDrawable themeBackgroundBitmap = null;

    public ConnectionFail(final Activity act) {
        super(act);
    }

    /**
     * The state-taking overload does nothing; only the no-argument show() draws this screen.
     */
    @Override
    public void show(AbstractOverlayController.OVERLAY_STATE state) {

    }

    @Override
    public void show() {
        // The try covers only the posting of the runnable. An exception thrown while the views are
        // built happens later on the UI thread and is not caught here.
        try {
            activity.runOnUiThread(() -> {
                ViewGroup vg = (ViewGroup) activity.getWindow().getDecorView();
                // Each call creates and attaches a fresh layout and points the shared linearLayout
                // field at it.
                linearLayout = new LinearLayout(activity);

                if (themeBackgroundBitmap != null) {
                    linearLayout.setBackground(themeBackgroundBitmap);
                } else {
                    linearLayout.setBackgroundResource(resBackground);
                }

                linearLayout.setOrientation(LinearLayout.VERTICAL);
                linearLayout.setWeightSum(10);

                // Child order sets vertical order, so this blank 8.5-weight image is added first
                // to sit above the text.
                setDummy(); //for logo

                setTitle();
                setMsg();
                vg.addView(linearLayout);
            });
        } catch (Exception e) {
            LogWrapper.getInstance().sendAWSKinesisFireHoseForError("Exception " + e.toString(), "ConnectionFail.show");
        }
    }

    @Override
    public void setBackground(int res) {
        resBackground = res;
    }

    @Override
    public void setBackground(BitmapDrawable bitmapDrawable) {
        themeBackgroundBitmap = bitmapDrawable;
    }

    /**
     * Scales the logo to fit its slot without cropping, at weight 1.
     */
    private void setLogo() {
        final ImageView imageView = new ImageView(activity);
        imageView.setImageResource(R.drawable.img_logo);
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        LinearLayout.LayoutParams lpView = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lpView.weight = 1.0f;
        lpView.setMargins(0, 0, 0, 0);
        imageView.setLayoutParams(lpView);
        linearLayout.addView(imageView);
    }

    /**
     * An ImageView with no image, used only to take up 8.5 of the 10 weight units as blank space.
     */
    private void setDummy() {
        final ImageView imageView = new ImageView(activity);
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        LinearLayout.LayoutParams lpView = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lpView.weight = 8.5f;
        lpView.setMargins(0, 0, 0, 0);
        imageView.setLayoutParams(lpView);
        linearLayout.addView(imageView);
    }

    private void setTitle() {
        final TextView tvTitle = new TextView(activity);
        LinearLayout.LayoutParams lpView = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lpView.weight = 0.75f;
        tvTitle.setLayoutParams(lpView);
        tvTitle.setText(R.string.loadGameFailedTitle);
        tvTitle.setTextColor(Color.WHITE);
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, FontUtils.scaleFont(24));
        tvTitle.setGravity(Gravity.CENTER_HORIZONTAL);
        // The font is loaded from assets on every call. If the file is absent, createFromAsset
        // throws on the UI thread, outside show()'s try.
        Typeface tf = Typeface.createFromAsset(activity.getAssets(), "fonts/RobotoCondensed-Regular.ttf");
        tvTitle.setTypeface(tf);
        linearLayout.addView(tvTitle);

    }

    private void setMsg() {
        final TextView tvTitle = new TextView(activity);
        LinearLayout.LayoutParams lpView = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lpView.weight = 0.75f;
        tvTitle.setLayoutParams(lpView);
        tvTitle.setText(R.string.loadGameFailedText);
        tvTitle.setTextColor(Color.WHITE);
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, FontUtils.scaleFont(14));
        // TOP keeps the message right under the title instead of centring it in its weighted slot.
        tvTitle.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        Typeface tf = Typeface.createFromAsset(activity.getAssets(), "fonts/RobotoCondensed-Regular.ttf");
        tvTitle.setTypeface(tf);
        linearLayout.addView(tvTitle);
    }
}
