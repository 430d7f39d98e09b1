/*
 * Panel with a back button and three buttons that each send a fixed JSON command, all with command
 * op, to the bridge singleton's dispatchMessage.
 */
package com.cydavan.modules.test;

import android.app.Activity;
import android.widget.LinearLayout;

import com.cydavan.R;
import com.cydavan.modules.datamodules.Callback;
import app.bridge.DoubledownBridge;

public class TestViewForIronSource extends TestViewBase {

	private static final String TAG = "TestViewForIronSource";

	public TestViewForIronSource(Activity _activity) {
		super(_activity);
	}

	/**
	 * Only the left and right columns are filled; the center column stays empty.
	 */
	@Override
	protected void init(){
		super.init();
		initLeft();
		initRight();
	}

	private void initLeft(){

		LinearLayout view = layout.findViewById(R.id.left_layout_of_test_view);

		view.addView(new TestButton(activity, "back", new Callback() {
			@Override
			public void invoke(Object... _param) {
				hide();
			}
		}));

	}


	private void initRight(){

		LinearLayout view = layout.findViewById(R.id.right_layout_of_test_view);

		// Sends the initAd action with a fixed uid parameter.
		view.addView(new TestButton(activity, "init", new Callback() {
			@Override
			public void invoke(Object... _param) {
				DoubledownBridge.getInstance().dispatchMessage("{\"command\":\"op\",\"action\":\"initAd\",\"params\":{\"uid\":\"0000000000000-0000000\"}}");
			}
		}));
		// Requests the showRewardedVideo action for the default placement, passing one server
		// parameter.
		view.addView(new TestButton(activity, "video", new Callback() {
			@Override
			public void invoke(Object... _param) {
				DoubledownBridge.getInstance().dispatchMessage("{\"command\":\"op\",\"action\":\"showRewardedVideo\",\"params\":{\"placementName\":\"default\",\"serverParams\":{\"param\":\"test\"}}}");
			}
		}));
		// Sends hasRewardedVideo with an empty params object.
		view.addView(new TestButton(activity, "hasRewarded", new Callback() {
			@Override
			public void invoke(Object... _param) {
				DoubledownBridge.getInstance().dispatchMessage("{\"command\":\"op\",\"action\":\"hasRewardedVideo\",\"params\":{}}");
			}
		}));

	}

}
