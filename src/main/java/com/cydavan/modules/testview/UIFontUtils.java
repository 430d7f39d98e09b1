/*
 * Offers two helpers for test panels. One appends a white strip, full width and 1 pixel high, to a
 * layout as a divider; the other returns text as a SpannableString made bold from index 0 to its
 * length.
 */
package com.cydavan.modules.testview;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.widget.LinearLayout;

import com.cydavan.MainApplication;

class UIFontUtils {
    public static void addUnderline(LinearLayout layout) {
        // The divider is built with the application context rather than the target layout's
        // context.
        Context context = MainApplication.getContext();
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setBackgroundColor(Color.WHITE);
        layout.addView(linearLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
    }

    public static SpannableString getBoldText(String text) {
        SpannableString spannableString = new SpannableString(text);
        StyleSpan boldSpan = new StyleSpan(android.graphics.Typeface.BOLD);  // Make text bold
        spannableString.setSpan(boldSpan, 0, spannableString.length(), 0);  // Apply to entire text
        return spannableString;
    }
}
