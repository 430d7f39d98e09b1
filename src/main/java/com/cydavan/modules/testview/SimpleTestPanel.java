/*
 * Inflates simple_test_panel and makes its native-share button call runTest on a NativeShareTest
 * that is created once in the constructor. That object is used only for its method and is not
 * added to this panel's views.
 */
package com.cydavan.modules.testview;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.cydavan.R;

class SimpleTestPanel extends LinearLayout {

    private NativeShareTest nativeShareTest;

    public SimpleTestPanel(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.simple_test_panel, this, true);
        setOrientation(VERTICAL);
        nativeShareTest = new NativeShareTest(context);
        initViews();
    }

    private void initViews() {
        findViewById(R.id.btn_native_share_run).setOnClickListener(v -> {
            if (nativeShareTest != null) nativeShareTest.runTest();
        });
    }
}
