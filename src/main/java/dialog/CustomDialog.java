/*
 * Builds a panel view from a layout resource, sized from the screen's main render size, and offers
 * a button subclass that carries a tag and a payload along with its label. The constructor does
 * all the work: it inflates the layout, computes the panel width, sets the background layout's
 * size and rotation, and sets the icon. The result is left in root and width, and root is not
 * attached to any window until a caller adds it.
 */
package dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cydavan.MainActivity;
import com.cydavan.MainApplication;
import com.cydavan.R;
import com.cydavan.modules.utils.MiscUtils;
import com.cydavan.modules.utils.RenderSize;
import com.cydavan.modules.utils.RenderTypeHelper;

import netutil.CommonUtils;

public final class CustomDialog {
    public final FrameLayout root;
    public final Activity activity;
    public int width = 0;


    @SuppressLint("AppCompatCustomView")
    public final class StyledButton extends Button {
        public final Object payload;
        public final String tag;

		public StyledButton(Activity activity, String text, String tag, Object payload) {
			super(activity);
			this.tag = tag;
			this.payload = payload;
			setText(text);
			setTextSize(MiscUtils.dpToPixels(12));
			// The typeface is loaded from assets on every construction, through the application's
			// current activity rather than the activity passed in.
			setTypeface(Typeface.createFromAsset(MainApplication.getActivity().getAssets(), "fonts/LeagueSpartan-SemiBold.ttf"));
			setBackgroundResource(R.drawable.btn_states);
		}
    }

    public CustomDialog(Activity activity) {
        this.activity = activity;
        // The decor view is passed only so the inflated root gets matching layout params; with
        // attachToRoot false, nothing appears on screen until root is added by a caller.
        this.root = (FrameLayout) LayoutInflater.from(activity).inflate(R.layout.custom_dialog_view, (ViewGroup) activity.getWindow().getDecorView(), false);
        LinearLayout backgroundLayout = (LinearLayout) this.root.findViewById(R.id.custom_dialog_loyout_of_background);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) backgroundLayout.getLayoutParams();
        RenderSize.MainSize main = RenderTypeHelper.getSize().main;
        // Example: a main height of 500 keeps width 500 on a pad, while on a phone 500 × 1.2 =
        // 600.0 becomes 600 through intValue, which truncates any fraction.
        int size = main.height;
        this.width = size;
        // On phones the panel is 1.2 times as wide as it is high
        if (!RenderTypeHelper.isPad()) {
            this.width = Float.valueOf((((float) size) * 1.2F)).intValue();
        }
        layoutParams.width = this.width;
        layoutParams.height = main.height;
        // In portrait the panel is turned by 90 degrees
        if (CommonUtils.equalsSafe(((MainActivity) activity).getOrientation(), "portrait")) {
            layoutParams.height = main.height;
            backgroundLayout.setRotation(90.0F);
        }
        backgroundLayout.setLayoutParams(layoutParams);
        ((ImageView) this.root.findViewById(R.id.custom_dialog_icon)).setImageResource(R.drawable.icon_sorry);
    }
}
