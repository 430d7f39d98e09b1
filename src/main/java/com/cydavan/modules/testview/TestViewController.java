/*
 * Overlay frame that shows a small blue banner with the build flavor, adding the stored run
 * environment when it differs. Tapping the banner creates a TestViewMainNavigator on first use,
 * with this frame as its parent, and shows it. Later taps reuse the same navigator. The banner row
 * starts at the top and moves to the bottom when a configuration change reports portrait.
 */
package com.cydavan.modules.testview;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydavan.BuildConfigHelper;
import com.cydavan.modules.utils.FontUtils;
import com.cydavan.modules.utils.StringUtils;

public class TestViewController extends FrameLayout {
    LinearLayout testLayout;
    TestViewMainNavigator testViewMainNavigator;

    public TestViewController(Context context) {
        super(context);

        testLayout = new LinearLayout(context);
        testLayout.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        addView(testLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        TextView textViewer = new TextView(context);
        // runEnv stays empty unless the test view is enabled and a non-blank value is stored. For
        // example, flavor "qa" with stored "prod" gives "qa-prod", while a stored "qa" leaves just
        // "qa".
        String runEnv = "";
        if (BuildConfigHelper.isEnableTestView() && !StringUtils.isBlank(InformationTestData.getRunEnv())) {
            runEnv = InformationTestData.getRunEnv();
        }
        String text = BuildConfigHelper.getFlavor();
        if (!StringUtils.equals(text, runEnv) && !StringUtils.isBlank(runEnv)) {
            text = text + "-" + runEnv;
        }
        textViewer.setText(text);
        textViewer.setBackgroundColor(Color.BLUE);
        textViewer.setGravity(Gravity.CENTER_HORIZONTAL);
        textViewer.setTextSize(TypedValue.COMPLEX_UNIT_DIP, FontUtils.scaleFont(10));
        textViewer.setOnClickListener(v -> {
            if (testViewMainNavigator == null) testViewMainNavigator = new TestViewMainNavigator(this);
            testViewMainNavigator.show();
        });
        // The width of 300 is in raw pixels, since LayoutParams sizes are not scaled by density.
        testLayout.addView(textViewer, new LinearLayout.LayoutParams(300, LayoutParams.WRAP_CONTENT));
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
