/*
 * Builds the information tab: a Device section with hardware details and the UDID, and an
 * Environment section with build details plus BETA and RENDERER radio choices. Radio changes only
 * update the new* fields. SAVE writes them through InformationTestData when either differs from
 * what was shown at start. SAVE or RESET then shows an alert, and closing it ends the process two
 * seconds later.
 */
package com.cydavan.modules.testv2;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.cydavan.BuildConfigHelper;
import com.cydavan.modules.DeviceCapabilities;
import com.cydavan.modules.customdialog.DialogManager;
import com.cydavan.modules.utils.RenderTypeHelper;
import netutil.CommonUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

class UIInformation extends LinearLayout {
    /**
     * The default* fields hold the values in effect when the tab was built. The new* fields start
     * equal to them and then follow the radio selections.
     */
    String newRenderVal, defaultRenderVal;
    boolean newBetaVal, defaultBetaVal;

    public UIInformation(Context context) {
        super(context);
        
        newBetaVal = defaultBetaVal = InformationTestData.getBeta();
        // A blank stored render type counts as unset. RenderTypeHelper's current type is shown and
        // used as the default instead.
        newRenderVal = defaultRenderVal = CommonUtils.isBlank(InformationTestData.getRenderType()) ? RenderTypeHelper.getRendererType().toString() : InformationTestData.getRenderType();

        setOrientation(LinearLayout.VERTICAL);

        setDevice(context);
        setRender(context);
    }

    // SET --------------------------------------------------------------------------------------
    void setDevice(Context context){
        // ---------------------------------------------------------------------------------------
        // DEVICE
        // ---------------------------------------------------------------------------------------
        {
            UIContent contentView = new UIContent(context, "Device");
            {
                UIItem item = new UIItem(context);
                item.initWithTextView(
                        UIUtils.getBoldText("MANUFACTURER") + " / " + UIUtils.getBoldText("CODE") + " / " + UIUtils.getBoldText("MODEL NAME") + " / " + UIUtils.getBoldText("OS VERSION") + " / " + UIUtils.getBoldText("SUPPORTED_ABIS"),
                        Build.MANUFACTURER.toLowerCase() + " / " + Build.DEVICE.toLowerCase() + " / " + Build.MODEL.toLowerCase() + " / " + Build.VERSION.SDK_INT + " / " + Arrays.toString(Build.SUPPORTED_ABIS));
                contentView.addContentView(item);
            }
            {
                UIItem item = new UIItem(context);
                // Reads the UDID from the cached capabilities map. The entry must exist, because
                // toString is called on it directly.
                item.initWithTextView(
                        UIUtils.getBoldText("UDID").toString(),
                        DeviceCapabilities.sInstance.getCachedCapabilities().get("UDID").toString());
                contentView.addContentView(item);
            }
            addView(contentView);
        }
    }

    void setRender(Context context) {
        UIContent contentView = new UIContent(context, "Environment");
        {
            UIItem item = new UIItem(context);
            item.initWithTextView(
                    UIUtils.getBoldText("ENV") + " / " + UIUtils.getBoldText("APP VERSION") + " / " + UIUtils.getBoldText("RENDER OPTION"),
                    BuildConfigHelper.getFlavor() + " / " + DeviceCapabilities.sInstance.getAppVersion() + " /\n" + RenderTypeHelper.getRenderOptions().toString());
            contentView.addContentView(item);
        }
        boolean currentBeta;
        {
            String[] values = {"true", "false"};
            int[] menuIDs = {1, 2};
            UIItem item = new UIItem(context);
            item.setOrientation(HORIZONTAL);
            // Read again from storage here, separately from defaultBetaVal; SAVE compares against
            // this value.
            currentBeta = InformationTestData.getBeta();
            item.initWithRadioButton("BETA", values, menuIDs, String.valueOf(currentBeta),
                    (group, checkedId)-> newBetaVal = Boolean.valueOf(((RadioButton) findViewById(checkedId)).getText().toString()));
            contentView.addContentView(item);
        } {
            String[] values = {"WEBVIEW", "EJECTA2"};
            int[] menuIDs = {10, 11};
            UIItem item = new UIItem(context);
            item.setOrientation(HORIZONTAL);
            item.initWithRadioButton("RENDERER", values, menuIDs, defaultRenderVal, (group, checkedId)->{
                // IDs 10 and 11 keep these buttons apart from the BETA ones for the same lookup.
                newRenderVal = ((RadioButton) findViewById(checkedId)).getText().toString();
            });
            contentView.addContentView(item);
        }{
            LinearLayout buttonView = new LinearLayout(context);
            buttonView.setOrientation(HORIZONTAL);
            buttonView.setWeightSum(6);

            Button saveButton = new Button(context);
            saveButton.setText("SAVE");
            saveButton.setOnClickListener((view)->{
                // Example: if the stored render type is blank and RenderTypeHelper reports
                // WEBVIEW, the default is WEBVIEW, and choosing EJECTA2 saves (beta, "EJECTA2").
                // Leaving both radios untouched saves nothing and shows no alert, so a blank
                // stored value stays blank.
                if(currentBeta != newBetaVal || !CommonUtils.equalsSafe(defaultRenderVal, newRenderVal)){
                    InformationTestData.save(newBetaVal, newRenderVal);
                    showAlert("Save Complete!");
                }
            });

            Button resetButton = new Button(context);
            resetButton.setText("RESET");
            resetButton.setOnClickListener((view)->{
                // Removes both keys unconditionally and always shows the alert, even when nothing
                // was stored.
                InformationTestData.reset();
                showAlert("Reset Complete!");
            });

            LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            layoutParams.weight = 5;

            buttonView.addView(saveButton, layoutParams);
            // Both buttons share one LayoutParams object with weight 5, set against the row's
            // weight sum of 6.
            buttonView.addView(resetButton, layoutParams);
            contentView.addContentView(buttonView);
        }
        addView(contentView);
    }

    private void showAlert(String title){
        HashMap<String, Object> data = new HashMap<>();
        data.put("title", title);
        data.put("message", "If you close this notification, the app will automatically close after 2 seconds.");
        ArrayList<Object> buttons = new ArrayList<>();
        HashMap<String, String> button = new HashMap<>();
        button.put("name", "close");
        button.put("action", "close");
        buttons.add(button);
        data.put("buttons", buttons);

        // The callback given to DialogManager posts System.exit(0) on the main looper 2000 ms
        // later. This ends the process, as the message text says.
        DialogManager.getInstance().showAlert(data, (map)->{
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    System.exit(0);
                }
            }, 2000);
        });
    }
}
