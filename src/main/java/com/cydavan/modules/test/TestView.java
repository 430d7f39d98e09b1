/*
 * Builds the root test panel on the shared base layout: left buttons close it or trigger a crash,
 * the center shows device and renderer details, and right buttons open sub-panels. The sub-panels
 * built on the same base are shown inside this panel's own layout, so they cover it until their
 * own hide removes them.
 */
package com.cydavan.modules.test;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydavan.MainActivity;
import com.cydavan.MainApplication;
import com.cydavan.R;
import com.cydavan.modules.utils.RenderTypeHelper;

import java.util.Arrays;

public class TestView extends TestViewBase {

	public TestView(Activity _activity) {
		super(_activity);
	}

	/**
	 * Runs after show has inflated and attached layout, so the findViewById calls below find the
	 * three column containers.
	 */
	@Override
	protected void init(){
		super.init();
		initLeftButtons();
		initCenter();
		initRightButtons();
	}

	private void initLeftButtons(){

		LinearLayout view = layout.findViewById(R.id.left_layout_of_test_view);

		// Removes this panel and also the sibling view tagged env from the same parent.
		view.addView(new TestButton(activity, "destroy", (v)->{
			hideParent();
		}));

		view.addView(new TestButton(activity, "cancel", (v)->{
			hide();
		}));

		// Calls the main activity's crash routine through the activity held by MainApplication,
		// with a cast that requires it to be a MainActivity.
		view.addView(new TestButton(activity, "error", (v)->{
			((MainActivity)MainApplication.getActivity()).crashAndGetExceptionMessage();
		}));

	}

	private void initCenter(){

		LinearLayout view = layout.findViewById(R.id.center_of_test_view);

		TextView textView = new TextView(activity);
		textView.setTextColor(Color.WHITE);
		textView.setText(
				"MANUFACTURER: "+ Build.MANUFACTURER.toLowerCase() + "\n\n"
				+ "CODE: "+ Build.DEVICE.toLowerCase() + "\n\n"
				+ "NAME: "+ Build.MODEL.toLowerCase() + "\n\n"
				+ "SUPPORTED_ABIS: "+ Arrays.toString(Build.SUPPORTED_ABIS) + "\n\n"
				+ "WEBVIEW TYPE: "+ RenderTypeHelper.getRendererType().name().toLowerCase() + "\n\n"
				+ "OS Version: "+ Build.VERSION.SDK_INT + "\n\n"
				+ "EJ2 network CACHE: "+ RenderTypeHelper.getIsEj2NetworkCache()
		);

		textView.setGravity(Gravity.CENTER_HORIZONTAL);

		view.addView(textView);

	}

	private void initRightButtons(){

		LinearLayout view = layout.findViewById(R.id.right_layout_of_test_view);

		view.addView(new TestButton(activity, "ironsource", (v)->{
			new TestViewForIronSource(MainApplication.getActivity()).show(layout);
		}));

		view.addView(new TestButton(activity, "log", (v)->{
			new TestViewForLog(MainApplication.getActivity()).show(layout);
		}));

		view.addView(new TestButton(activity, "metaCheat", (v)->{
			new TestViewForCheating(activity).show(layout);
		}));

		view.addView(new TestButton(activity, "Rating", (v)->{
			// No show call here: the rating panel's constructor attaches itself to the window's
			// decor view.
			new TestViewForRatingInfo(activity);
		}));
	}

}
