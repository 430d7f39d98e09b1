/*
 * Holds one TextView whose whole text is replaced on each updateUI call. The touch listener
 * returns false, so this view never consumes a touch itself.
 */
package com.cydavan.modules.testv2;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

class ConsoleLog extends LinearLayout {
    TextView textView;

    public ConsoleLog(Context context) {
        super(context);
        textView = new TextView(context);
        addView(textView);

        setOnTouchListener((View v, MotionEvent event)->false);
    }

    public void updateUI(String message) {
        textView.setText(message);
    }

}
