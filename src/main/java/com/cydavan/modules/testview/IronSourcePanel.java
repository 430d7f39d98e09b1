/*
 * Inflates the ironsource_panel layout into a vertical panel and wires three buttons. Each button
 * sends a fixed JSON message to DoubledownBridge.dispatchMessage with "command" set to "op" and
 * "action" naming the operation: initAd, showRewardedVideo or hasRewardedVideo.
 * TestViewMainNavigator creates a fresh panel each time its menu button is pressed.
 */
package com.cydavan.modules.testview;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.cydavan.R;
import app.bridge.DoubledownBridge;

public class IronSourcePanel extends LinearLayout {
    public IronSourcePanel(Context context) {
        super(context);
        // attachToRoot is true, so the inflated views become children of this panel and initViews
        // can find them by id.
        LayoutInflater.from(context).inflate(R.layout.ironsource_panel, this, true);
        setOrientation(VERTICAL);
        initViews();
    }

    private void initViews() {
        // 1. Initialize IronSource SDK
        findViewById(R.id.btn_init_ad).setOnClickListener(v -> {
            DoubledownBridge.getInstance().dispatchMessage("{\"command\":\"op\",\"action\":\"initAd\",\"params\":{\"uid\":\"0000000000000-0000000\"}}");
        });

        // 2. Show Rewarded Video
        findViewById(R.id.btn_show_rewarded_video).setOnClickListener(v -> {
            DoubledownBridge.getInstance().dispatchMessage("{\"command\":\"op\",\"action\":\"showRewardedVideo\",\"params\":{\"placementName\":\"default\",\"serverParams\":{\"param\":\"test\"}}}");
        });

        // 3. Has Rewarded Video
        findViewById(R.id.btn_has_rewarded).setOnClickListener(v -> {
            DoubledownBridge.getInstance().dispatchMessage("{\"command\":\"op\",\"action\":\"hasRewardedVideo\",\"params\":{}}");
        });
    }
}
