/*
 * A FrameLayout holding a 300 px wide blue label that names the build flavor. When the synced
 * module's sub-domain is not blank, it is appended after a dash, as in "flavor-sub". Tapping the
 * label lazily creates one UISettings panel parented to this layout and shows it on each tap. The
 * label row sits at the top in landscape and at the bottom in portrait.
 */
package com.cydavan.modules.testv2;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydavan.BuildConfigHelper;
import com.cydavan.modules.doubledownbridge.DoubledownBridge;
import com.cydavan.modules.utils.FontUtils;
import com.cydavan.modules.utils.StringUtils;

public class UIEnvironment extends FrameLayout {
    LinearLayout testLayout;
    UISettings UISettings;

    public UIEnvironment(Context context) {
        super(context);
        testLayout = new LinearLayout(context);
        testLayout.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        // Starts top-aligned whatever the current orientation; only a later configuration change
        // moves it.
        addView(testLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        TextView view = new TextView(context);
        String subDomain = DoubledownBridge.getInstance().getCasinoData().getSyncedModule().getSubDomain();
        view.setText(StringUtils.isBlank(subDomain) ? BuildConfigHelper.getFlavor() : BuildConfigHelper.getFlavor() + "-" + subDomain);
        view.setBackgroundColor(Color.BLUE);
        view.setGravity(Gravity.CENTER_HORIZONTAL);
        view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, FontUtils.scaleFont(10));
        view.setOnClickListener((v)->{
            if(UISettings == null) {
                // Kept in a field, so repeated taps reuse the same panel instead of building a new
                // one.
                UISettings = new UISettings(this);
            }
            UISettings.show();
        });
        testLayout.addView(view, new LinearLayout.LayoutParams(300, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            testLayout.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            testLayout.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        }
    }
}
