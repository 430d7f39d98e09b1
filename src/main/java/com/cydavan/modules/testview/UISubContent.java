/*
 * Titled vertical container whose first child is a title TextView and whose second child is a
 * vertical content area. addContentView appends each view to that area, followed by a divider from
 * UIFontUtils. It also sets its own layout params: full width with a 20-pixel bottom margin.
 */
package com.cydavan.modules.testview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

class UISubContent extends LinearLayout {

    public UISubContent(Context context) {
        this(context, "");
    }

    public UISubContent(Context context, AttributeSet attr) {
        super(context, attr);
        init(context, "");
    }

    public UISubContent(Context context, String title) {
        super(context);
        init(context, title);
    }

    private void init(Context context, String title) {
        setOrientation(LinearLayout.VERTICAL);


        TextView txtTitle = new TextView(context);
        txtTitle.setText(title);
        addView(txtTitle);

        LinearLayout contentView = new LinearLayout(context);
        contentView.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams contentLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        contentLayoutParams.setMargins(0, 5, 15, 5);
        addView(contentView, contentLayoutParams);

        LinearLayout.LayoutParams uiItemLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        uiItemLayoutParams.setMargins(0, 0, 0, 20);
        setLayoutParams(uiItemLayoutParams);
    }

    public void addContentView(View view) {
        // Depends on the child order set by init (index 0 is the title, index 1 the content area);
        // adding children to this view directly before that point would break the cast.
        LinearLayout contentView = (LinearLayout) getChildAt(1);
        contentView.addView(view);
        UIFontUtils.addUnderline(contentView);
    }

}
