/*
 * Fills the settings list with four buttons separated by underlines. Each button clears the
 * content area and adds a newly built panel, so a panel is rebuilt, and reads Model again, on
 * every tap. On hide, it matches the console log overlay to Model.isShownConsole and makes the
 * parent invisible if Model.isNotShownAnymore is set.
 */
package com.cydavan.modules.testv2;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.cydavan.R;

public class UISettings extends BaseView {

	public UISettings(FrameLayout layout) {
		super(layout);
	}

	public UISettings() {
		super();
	}

	@Override
	protected void init() {
		// The base init runs before the lookups below, which use the inherited layout and
		// activity.
		super.init();
		LinearLayout layout_list = layout.findViewById(R.id.layout_list);

		UIItem item = null;

		item = new UIItem(activity);
		item.initWithButtonView("Information", (View v) -> {
			LinearLayout layout_content = layout.findViewById(R.id.layout_content);
			layout_content.removeAllViews();
			// Only this panel gets explicit width and height params; the others take the content
			// layout's defaults.
			layout_content.addView(new UIInformation(activity), new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		});
		layout_list.addView(item);
		UIUtils.addUnderline(layout_list);

		item = new UIItem(activity);
		item.initWithButtonView("Meta", (View v) -> {
			LinearLayout layout_content = layout.findViewById(R.id.layout_content);
			layout_content.removeAllViews();
			layout_content.addView(new UIMeta(activity));
		});
		layout_list.addView(item);
		UIUtils.addUnderline(layout_list);

		item = new UIItem(activity);
		item.initWithButtonView("Developer", (View v) -> {
			LinearLayout layout_content = layout.findViewById(R.id.layout_content);
			layout_content.removeAllViews();
			layout_content.addView(new UIDeveloper(activity));
		});
		layout_list.addView(item);
		UIUtils.addUnderline(layout_list);
		
		item = new UIItem(activity);
		item.initWithButtonView("Options", (View v) -> {
			LinearLayout layout_content = layout.findViewById(R.id.layout_content);
			layout_content.removeAllViews();
			layout_content.addView(new UIOptions(activity));
		});
		layout_list.addView(item);
		UIUtils.addUnderline(layout_list);

	}
	@Override
	protected void hide() {
		super.hide();

		// Posted to the UI thread because view visibility must change there, whichever thread
		// calls hide.
		activity.runOnUiThread(()->{
			if ( Model.isShownConsole ) {
				ConsoleLogManager.getInstance().show();
			} else {
				ConsoleLogManager.getInstance().hide();
			}
			if ( Model.isNotShownAnymore) {
				// This only sets the parent invisible; nothing here makes it visible again, which
				// matches the restart note in the checkbox label.
				parent.setVisibility(View.INVISIBLE);
			}
		});
	}


}
