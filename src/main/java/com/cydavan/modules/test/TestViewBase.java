/*
 * Shared base for the test panels: show inflates the test_view layout on the UI thread, attaches
 * it to the given parent at full size with a blue background, then calls the subclass init hook.
 * hide and hideParent detach it again and skip the work while layout is still null.
 */
package com.cydavan.modules.test;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.cydavan.R;
import com.cydavan.modules.utils.RenderTypeHelper;
import com.cydavan.modules.utils.RenderSize;

abstract class TestViewBase {

	Activity activity;
	FrameLayout layout;

	int width;
	int height;

	protected TestViewBase(Activity _activity){
		this.activity = _activity;

		// Width and height are captured once, from the main render size, at construction.
		RenderSize size = RenderTypeHelper.getSize();

		this.width = size.main.width;
		this.height = size.main.height;
	}

	public void show(final ViewGroup parent){

		activity.runOnUiThread(() -> {
			layout = (FrameLayout) LayoutInflater.from(activity).inflate(R.layout.test_view, null);
			parent.addView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			layout.setBackgroundColor(Color.BLUE);

			// init must run after layout is assigned and attached, since subclasses look up their
			// columns in it.
			init();
		});
	}

	public void hide(){

		activity.runOnUiThread(() -> {
			if(layout != null){

				layout.removeAllViews();
				layout.setVisibility(View.INVISIBLE);

				ViewGroup parent = (ViewGroup) layout.getParent();
				parent.removeView(layout);

			}
		});

	}

	public void hideParent(){

		activity.runOnUiThread(() -> {
			if(layout != null){

				layout.removeAllViews();
				layout.setVisibility(View.INVISIBLE);

				ViewGroup parent = (ViewGroup) layout.getParent();
				parent.removeView(layout);

				// Requires a sibling tagged env in the same parent; it is hidden and removed along
				// with this panel.
				View test = parent.findViewWithTag("env");
				test.setVisibility(View.INVISIBLE);
				parent.removeView(test);
			}
		});

	}

	protected void init(){}

}
