/*
 * Developer panel inflated from its layout whose buttons swap the main scroll area for a sub-view:
 * the full log text from ConsoleLogViewer, or the CheatingTest script runner. Under the web view
 * renderer it also shows a switch that turns the frame-rate display on or off by running script in
 * the bridge web view. showSubContent performs the swap each time and a ContentAdder callback
 * fills the new container.
 */
package com.cydavan.modules.testview;

import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.cydavan.R;
import app.bridge.DoubledownBridge;
import com.cydavan.modules.utils.RenderTypeHelper;

class DeveloperPanel extends LinearLayout {
    private Context context;

    public DeveloperPanel(Context context) {
        super(context);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.developer_panel, this, true);
        setOrientation(VERTICAL);

        initViews();
    }

    /**
     * Static, so the switch keeps its state across panel instances for the life of the process and
     * is restored by setChecked below.
     */
    private static boolean isShowFPSEnabled = false;

    private void initViews() {

        // Show All Logs
        View btnShowAllLogs = findViewById(R.id.btn_show_all_logs);
        btnShowAllLogs.setOnClickListener(view -> {
            showSubContent("logs", (scrollView) -> {
                TextView logTextView = new TextView(context);
                // The log text is read once per press; entries added later appear only after
                // pressing again.
                logTextView.setText(ConsoleLogViewer.getInstance().getAllLogs());
                logTextView.setMovementMethod(new ScrollingMovementMethod());
                logTextView.setVerticalScrollBarEnabled(true);
                logTextView.setTextColor(getResources().getColor(android.R.color.white));

                scrollView.addView(logTextView);
            });
        });

        // Cheating View
        View btnCheating = findViewById(R.id.btn_cheating);
        btnCheating.setOnClickListener(view -> showSubContent("cheating", scrollView -> scrollView.addView(new CheatingTest(context))));

        // FPS
        if (RenderTypeHelper.getRendererType() == RenderTypeHelper.RENDERER_TYPE.WEBVIEW) {
            View performanceSetting = findViewById(R.id.layout_performance);
            performanceSetting.setVisibility(VISIBLE);

            Switch fpsSetting = (Switch) findViewById(R.id.switch_show_fps);
            fpsSetting.setChecked(isShowFPSEnabled);
            fpsSetting.setOnCheckedChangeListener((compoundButton, isChecked) -> {
                isShowFPSEnabled = isChecked;
                // The first script publishes the new setting; the second moves and enlarges the
                // counter elements, and both run whether the switch is turned on or off.
                DoubledownBridge.getInstance().getWebView().evaluateJavascript("casino.Slots.environment.getPubsub().publish('setShowFps'," + isChecked + ");");
                DoubledownBridge.getInstance().getWebView().evaluateJavascript("var a = dd.FrameRateController.getInstance();a._fpsElement.style.left=\"50px\";a._fpsElement.style.fontSize=\"60px\";a._appRunTimeElement.style.top = \"80px\";");

            });
        }
    }

    private interface ContentAdder {
        void add(UISubContent scrollView);
    }

    private void showSubContent(String type, ContentAdder adder) {
        // Hide main layout
        findViewById(R.id.scroll_main).setVisibility(GONE);

        // Show sub layout
        LinearLayout subContainer = (LinearLayout) findViewById(R.id.layout_sub_container);
        subContainer.setVisibility(VISIBLE);
        // The container is emptied first so only the latest sub-view shows, and the content is
        // filled by the adder before being attached.
        subContainer.removeAllViews();
        UISubContent subContent = new UISubContent(context, type);
        adder.add(subContent);
        subContainer.addView(subContent);
    }
}
