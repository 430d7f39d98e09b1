/*
 * Builds and shows a full-screen maintenance panel over the activity's window: a vertical layout
 * with an empty spacer, a title, a message and a thank-you line on a background image. show()
 * posts the work to the UI thread, picks the bitmap background if one was set and otherwise the
 * resource id, then attaches the layout to the decor view. Both setBackground overloads only store
 * a value, so they must be called before show() to affect the panel. Removal is left to the
 * inherited OverlayUI.hide(), which detaches the same linearLayout this class fills.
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

public class Maintenance extends OverlayUI {

    /**
     * Fallback background, used only while themeBackgroundBitmap is null.
     */
    private int backgroundResource = R.drawable.bg;
    /**
     * When non-null, this wins over backgroundResource in show().
     */
    private BitmapDrawable themeBackgroundBitmap = null;

    public Maintenance(Activity activity) {
        super(activity);
    }

    @Override
    public void show() {
        // The try only covers posting the runnable; the layout code runs later on the UI thread,
        // outside this catch.
        try {
            this.activity.runOnUiThread(() -> {
                // The decor view is the window's root, so the panel is laid over the activity's
                // own content.
                ViewGroup view = (ViewGroup) this.activity.getWindow().getDecorView();
                // Stored in the inherited field so that OverlayUI.hide() can later find and remove
                // this exact layout.
                linearLayout = new LinearLayout(this.activity);

                if (themeBackgroundBitmap != null) {
                    linearLayout.setBackground(themeBackgroundBitmap);
                } else {
                    linearLayout.setBackgroundResource(backgroundResource);
                }
                linearLayout.setOrientation(LinearLayout.VERTICAL);
                // The order of these calls fixes the top-to-bottom order: empty spacer, title,
                // message, thanks. All four share the height by weight, so changing one weight
                // shifts space among all of them.
                setDummy();
                setTitle();
                setMsg();
                setThanks();

                view.addView(linearLayout);
            });
        } catch (Exception e) {
            LogWrapper.getInstance().sendAWSKinesisFireHoseForError("Exception " + e.toString(), "Maintenance.show");
        }
    }

    @Override
    public void setBackground(int id) {
        backgroundResource = id;
    }

    @Override
    public void setBackground(BitmapDrawable themeBackgroundBitmap) {
        this.themeBackgroundBitmap = themeBackgroundBitmap;
    }

    private void setLogo() {
        ImageView logoImageV = new ImageView(activity);
        logoImageV.setImageResource(R.drawable.img_logo);
        logoImageV.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        LinearLayout.LayoutParams LP_logoImageV = new LinearLayout.LayoutParams(-1, -1);
        LP_logoImageV.weight = 1;
        LP_logoImageV.setMargins(0, 0, 0, 0);
        logoImageV.setLayoutParams(LP_logoImageV);

        linearLayout.addView(logoImageV);
    }

    private void setDummy() {
        ImageView dummyImageV = new ImageView(activity);
        dummyImageV.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // Width -1 is MATCH_PARENT and height 0 lets the parent share the height by weight alone:
        // with 0.75 + 2.5 + 2.5 + 2.5 = 8.25, the spacer gets about 9% and each text about 30%.
        LinearLayout.LayoutParams LP_dummyImageV = new LinearLayout.LayoutParams(-1, 0);
        LP_dummyImageV.weight = 0.75f;
        LP_dummyImageV.setMargins(0, 0, 0, 0);
        dummyImageV.setLayoutParams(LP_dummyImageV);

        linearLayout.addView(dummyImageV);
    }

    private void setTitle() {
        TextView titleTV = new TextView(activity);
        LinearLayout.LayoutParams LP_titleTV = new LinearLayout.LayoutParams(-1, 0);
        LP_titleTV.weight = 2.5f;
        titleTV.setLayoutParams(LP_titleTV);
        titleTV.setText(R.string.maintenanceTitle);
        titleTV.setTextColor(Color.WHITE);
        // The 24 is passed through FontUtils.scaleFont before being applied as a dip size.
        titleTV.setTextSize(TypedValue.COMPLEX_UNIT_DIP, FontUtils.scaleFont(24));
        titleTV.setGravity(Gravity.CENTER_HORIZONTAL);
        // The font is loaded from the app's assets every time a text view is built.
        titleTV.setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/RobotoCondensed-Regular.ttf"));

        linearLayout.addView(titleTV);
    }

    private void setMsg() {
        TextView msgTV = new TextView(activity);
        LinearLayout.LayoutParams LP_msgTV = new LinearLayout.LayoutParams(-1, 0);
        LP_msgTV.weight = 2.5f;
        msgTV.setLayoutParams(LP_msgTV);
        msgTV.setText(R.string.maintenanceMessage);
        msgTV.setTextColor(Color.WHITE);
        msgTV.setTextSize(TypedValue.COMPLEX_UNIT_DIP, FontUtils.scaleFont(14));
        // The message sits at the bottom of its slot and the thanks at the top of the next, so the
        // two texts meet near the shared boundary.
        msgTV.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        msgTV.setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/RobotoCondensed-Regular.ttf"));

        linearLayout.addView(msgTV);
    }

    private void setThanks() {
        TextView msgTV = new TextView(activity);
        LinearLayout.LayoutParams LP_thanksTV = new LinearLayout.LayoutParams(-1, 0);
        LP_thanksTV.weight = 2.5f;
        msgTV.setLayoutParams(LP_thanksTV);
        msgTV.setText(R.string.maintenanceThanks);
        msgTV.setTextColor(Color.WHITE);
        msgTV.setTextSize(TypedValue.COMPLEX_UNIT_DIP, FontUtils.scaleFont(14));
        msgTV.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        msgTV.setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/RobotoCondensed-Regular.ttf"));

        linearLayout.addView(msgTV);
    }

    /**
     * Does nothing; OverlayController opens this panel through the no-argument show() for the
     * MAINTENANCE state.
     */
    @Override
    public void show(AbstractOverlayController.OVERLAY_STATE nowState) {
    }
}
