/*
 * A titled section: a title TextView at child index 0 and a vertical contents column at index 1.
 * The section itself takes the full width and has a 20 px bottom margin.
 */
package com.cydavan.modules.testv2;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

class UIContent extends LinearLayout {
    public UIContent(Context context, String title) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);

        TextView textView = new TextView(context);
        textView.setText(title);
        addView(textView);

        LinearLayout contents = new LinearLayout(context);
        contents.setOrientation(LinearLayout.VERTICAL);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 5, 15, 5);
        addView(contents, layoutParams);

        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.setMargins(0,0,0,20);
        setLayoutParams(lp);
    }

    public void addContentView(View view) {
        // Relies on that child order. Views added with addView directly land after index 1 and
        // skip the UIUtils.addUnderline call made here after each added view.
        LinearLayout content = (LinearLayout) getChildAt(1);
        content.addView(view);
        UIUtils.addUnderline(content);
    }
}
