/*
 * Builds the developer tab as three UIContent sections: Debug, Test and Performance Check. The LOG
 * and showFPS switches write the shared Model flags. SHOW ALL LOGS, CHEATING and NATIVE_SHARE each
 * clear this whole view and put a single titled sub-view in its place.
 */
package com.cydavan.modules.testv2;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.bridge.DoubledownBridge;
import com.cydavan.modules.utils.RenderTypeHelper;
import netutil.CommonUtils;

class UIDeveloper extends LinearLayout {
    public UIDeveloper(Context context) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);

        SetDebug(context);
    }

    // SET --------------------------------------------------------------------------------------
    void SetDebug(Context context){
        // ---------------------------------------------------------------------------------------
        // DEBUG
        // ---------------------------------------------------------------------------------------
        {
            UIContent contentView = new UIContent(context, "Debug");
            addView(contentView);

            {
                UIItem item = new UIItem(context);
                // Only flips Model.isShownConsole; the console overlay itself is not shown or
                // hidden here.
                item.initWithSwitchButtonView("LOG", Model.isShownConsole, (button, isChecked)->Model.isShownConsole=isChecked);
                contentView.addContentView(item);
            } {
                UIItem item = new UIItem(context);
                item.initWithButtonView("SHOW ALL LOGS", View.TEXT_ALIGNMENT_TEXT_START, (view)->{
                    // Clears every section, including this button. They are replaced with a
                    // snapshot of the logs taken at tap time, so later messages do not appear in
                    // it.
                    removeAllViews();
                    UIContent logsView = new UIContent(context, "logs");
                    TextView logsLabel = new TextView(context);
                    logsLabel.setText(ConsoleLogManager.getInstance().getAllLogs());
                    // Added straight to the section rather than through addContentView, so it sits
                    // after the contents column with no underline.
                    logsView.addView(logsLabel);
                    addView(logsView);
                });
                contentView.addContentView(item);
            } {
                UIItem item = new UIItem(context);
                item.initWithButtonView("CHEATING", View.TEXT_ALIGNMENT_TEXT_START, (view)-> {
                    // Same replacement pattern: the panel becomes a single section holding a
                    // UICheating row.
                    removeAllViews();
                    UIContent cheatingContentView = new UIContent(context, "cheating");
                    UICheating cheating = new UICheating(context);
                    cheatingContentView.addView(cheating);
                    addView(cheatingContentView);
                });
                contentView.addContentView(item);
            }
        }

        // ---------------------------------------------------------------------------------------
        // TEST
        // ---------------------------------------------------------------------------------------
        {
            UIContent contentView = new UIContent(context, "Test");
            addView(contentView);

            {
                UIItem item = new UIItem(context);
                item.initWithButtonView("NATIVE_SHARE", View.TEXT_ALIGNMENT_TEXT_START, (view)-> {
                    // Replaces the panel with a single section that wraps a UINativeShare view.
                    removeAllViews();

                    UIContent nativeShareContentView = new UIContent(context, "nativeShare");
                    UINativeShare nativeShareView = new UINativeShare(context);
                    nativeShareContentView.addView(nativeShareView);
                    addView(nativeShareContentView);
                });
                contentView.addContentView(item);
            }

        }
        // ---------------------------------------------------------------------------------------
        // Performance Check
        // ---------------------------------------------------------------------------------------
        {
            UIContent contentView = new UIContent(context, "Performance Check");
            addView(contentView);

            // Computed once, when the panel is built: the stored render type if it is not blank,
            // otherwise RenderTypeHelper's current type as text. Changing the stored value later
            // does not change which script the switch below sends.
            String rendererName = CommonUtils.isBlank(InformationTestData.getRenderType()) ? RenderTypeHelper.getRendererType().toString() : InformationTestData.getRenderType();
            {
                UIItem item = new UIItem(context);
                // The switch starts from Model.isShowFPS, so it reflects the last choice made in
                // this process, not what the renderer is actually showing.
                item.initWithSwitchButtonView("showFPS(for TEST!!. text bug exists on Ejecta. change after Lobby loaded)", Model.isShowFPS,
                        (button, isChecked) -> {
                            Model.isShowFPS = isChecked;

                            // For EJECTA2, turning the switch on sends "window.ejecta.fps = true".
                            // Any other renderer gets the pubsub call, for example
                            // "casino.Slots.environment.getPubsub().publish('setShowFps',true);".
                            if (CommonUtils.equalsSafe(rendererName, "EJECTA2")) {
                                DoubledownBridge.getInstance().getWebView().evaluateJavascript("window.ejecta.fps = " + isChecked);
                            } else {
                                DoubledownBridge.getInstance().getWebView().evaluateJavascript("casino.Slots.environment.getPubsub().publish('setShowFps',"+ isChecked +");");
                            }
                        });
                contentView.addContentView(item);
            }
        }
    }
}
