/*
 * Builds a full-screen maintenance screen and lays it over the activity's window. show() posts a
 * block to the UI thread that creates a vertical LinearLayout and gives it the theme bitmap if one
 * was set, otherwise the resource background. It then stacks an empty spacer and three text bands
 * and adds the layout to the window's decor view. Backgrounds must be set before show() runs,
 * since the fields are read only when the layout is built; removal is left to the inherited
 * hide().
 */
package com.cydavan.modules.overlay.overlayV2;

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
import com.cydavan.modules.overlay.AbstractOverlayController;
import com.cydavan.modules.utils.FontUtils;

public class MaintenanceV2 extends OverlayUIV2 {

    /**
     * Used only when no theme bitmap has been set; in show() the bitmap from the other
     * setBackground overload takes precedence.
     */
    private int backgroundResource = R.drawable.bg;    // default
    private BitmapDrawable themeBackgroundBitmap = null;

    public MaintenanceV2(Activity activity) {
        super(activity);
    }

    @Override
    public void show() {
        // The catch covers scheduling the block. When show() is called off the UI thread, the
        // block runs later and its exceptions fall outside this try.
        try {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ViewGroup rootView = (ViewGroup) activity.getWindow().getDecorView();
                    linearLayout = new LinearLayout(activity);
                    if (themeBackgroundBitmap != null) {
                        linearLayout.setBackground(themeBackgroundBitmap);
                    } else {
                        linearLayout.setBackgroundResource(backgroundResource);
                    }
                    linearLayout.setOrientation(LinearLayout.VERTICAL);
                    setDummy();
                    setTitle();
                    setMsg();
                    setThanks();
                    // Added last, after all children are in place, and appended after the decor
                    // view's existing children, so it is drawn over them.
                    rootView.addView(linearLayout);
                }
            });
        } catch (Exception e) {
            LogWrapper.getInstance().sendAWSKinesisFireHoseForError("Exception " + e.toString(), "MaintenanceV2::show");
        }
    }

    @Override
    public void setBackground(int backgroundResourceID) {
        backgroundResource = backgroundResourceID;
    }

    @Override
    public void setBackground(BitmapDrawable background) {
        themeBackgroundBitmap = background;
    }

    private void setLogo() {
        ImageView imageView = new ImageView(activity);
        imageView.setImageResource(R.drawable.img_logo);
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        layoutParams.weight = 1.00f;
        layoutParams.setMargins(0, 0, 0, 0);
        imageView.setLayoutParams(layoutParams);
        linearLayout.addView(imageView);
    }

    /**
     * Empty image view used as a spacer. With zero height and weight 0.75 out of a total of 8.25
     * (0.75 + 3 × 2.5), it takes about 9% of the height and pushes the title down.
     */
    private void setDummy() {
        ImageView imageView = new ImageView(activity);
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0);
        layoutParams.weight = 0.75f;
        layoutParams.setMargins(0, 0, 0, 0);
        imageView.setLayoutParams(layoutParams);
        linearLayout.addView(imageView);
    }

    private void setTitle() {
        TextView textView = new TextView(activity);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0);
        // Zero height plus a weight lets the layout split all of its height by weight, so each of
        // the three text bands gets 2.5 / 8.25, about 30%.
        layoutParams.weight = 2.5f;
        textView.setLayoutParams(layoutParams);
        textView.setText(R.string.maintenanceTitle);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, FontUtils.scaleFont(24));
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        textView.setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/FuturaBTMediumCondensed.ttf"));
        linearLayout.addView(textView);
    }

    private void setMsg() {
        TextView textView = new TextView(activity);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0);
        layoutParams.weight = 2.5f;
        textView.setLayoutParams(layoutParams);
        textView.setText(R.string.maintenanceMessage);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, FontUtils.scaleFont(14));
        // The message hugs the bottom of its band and the thanks text hugs the top of its own (TOP
        // gravity), so the two lines sit together around the band boundary.
        textView.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        textView.setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/FuturaBTMediumCondensed.ttf"));
        linearLayout.addView(textView);
    }

    private void setThanks() {
        TextView textView = new TextView(activity);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0);
        layoutParams.weight = 2.5f;
        textView.setLayoutParams(layoutParams);
        textView.setText(R.string.maintenanceThanks);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, FontUtils.scaleFont(14));
        textView.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        textView.setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/FuturaBTMediumCondensed.ttf"));
        linearLayout.addView(textView);
    }

    /**
     * Left empty because the controller calls the no-argument show() for maintenance; this
     * state-driven variant is used for the loading overlay.
     */
    @Override
    public void show(AbstractOverlayController.OVERLAY_STATE state) {
    }
}
