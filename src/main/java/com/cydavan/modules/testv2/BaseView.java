/*
 * Shows a panel inflated from test_view_v2 at full size inside a given FrameLayout, and runs every
 * view change on the activity's UI thread. show inflates and attaches the layout only when none
 * exists, then makes it visible. hide detaches the layout and drops the reference, so the next
 * show inflates a fresh copy and runs init again.
 */
package com.cydavan.modules.testv2;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.cydavan.MainApplication;
import com.cydavan.R;

class BaseView {
    LinearLayout layout;
    FrameLayout parent;
    Activity activity = MainApplication.getActivity();

    public BaseView(FrameLayout parent) {
        this.parent = parent;
    }

    public BaseView() {
    }

    public void show(){
        activity.runOnUiThread(() -> {
            if (layout == null) {
                layout = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.test_view_v2, null);
                parent.addView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                init();
            }
            layout.setVisibility(View.VISIBLE);
        });
    }
    protected void hide() {
        activity.runOnUiThread(()->{
            layout.setVisibility(View.INVISIBLE);
            parent.removeView(layout);
            layout = null;
        });
    }
    /**
     * Runs once per inflation. An override that skips super.init() leaves btn_back without its
     * hide listener.
     */
    protected void init(){
        Button closeButton = layout.findViewById(R.id.btn_back);
        closeButton.setOnClickListener((view)->hide());
    }


}
