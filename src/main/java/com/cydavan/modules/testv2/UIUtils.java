/*
 * Static helpers for the test UI: a thin white separator line and whole-string bold text.
 */
package com.cydavan.modules.testv2;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.cydavan.MainApplication;

class UIUtils {

	public static void addUnderline(LinearLayout layout) {
		Context context = MainApplication.getContext();
		LinearLayout line = null;
		line = new LinearLayout(context);
		line.setBackgroundColor( Color.WHITE);
		// The line spans the full width and is one pixel high, built with the application context
		// rather than the layout's own.
		layout.addView(line, new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 1));
	}

	public static SpannableString getBoldText(String text) {
		SpannableString spannable = new SpannableString(text);
		// The span covers the full length, so an empty string gets a zero-length span.
		spannable.setSpan(new StyleSpan(Typeface.BOLD), 0, spannable.length(), 0);
		return spannable;
	}
}
