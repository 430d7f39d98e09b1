/*
 * Builds one "TEST UI" section with a checkbox, a crash button and, when the renderer is not a
 * WebView, a read-only JIT status line. The checkbox writes Model.isNotShownAnymore, which
 * UISettings reads when the test UI is hidden.
 */
package com.cydavan.modules.testv2;

import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.cydavan.MainActivity;
import com.cydavan.MainApplication;
import com.cydavan.modules.utils.RenderTypeHelper;

class UIOptions extends LinearLayout {

	public UIOptions(Context context) {
		super(context);

		UIContent content = null;
		UIItem item = null;

		content = new UIContent(context, "TEST UI");
		{
			item = new UIItem(context);
			// Starts checked from the current Model flag, and each toggle writes straight back to
			// it.
			item.initWithCheckBoxButtonView("don't show anymore test ui. if you want to show test ui, restart DDC app.", Model.isNotShownAnymore,
					(CompoundButton cb, boolean isChecked)-> {
						Model.isNotShownAnymore = isChecked;
					});
			content.addContentView(item);

			item = new UIItem(context);
			item.initWithButtonView("force crash", 2, new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Thrown from the click handler and not caught here, so it propagates
					// uncaught.
					throw new RuntimeException("Force crash");
				}
			});
			content.addContentView(item);

			// The JIT line casts the current activity to MainActivity and is added only for
			// non-WebView renderers; its text comes from isAdvancedJITEnabled() when the panel is
			// built.
			if (RenderTypeHelper.getRendererType() != RenderTypeHelper.RENDERER_TYPE.WEBVIEW) {
				MainActivity mainActivity = (MainActivity) MainApplication.getActivity();

				item = new UIItem(context);
				item.initWithTextView("JIT", mainActivity.isAdvancedJITEnabled() ? "Advanced JIT turned on" : "Only Baseline JIT turned on");
					content.addContentView(item);
			}
		}
		addView(content);

	}

}
