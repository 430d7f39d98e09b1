/*
 * Test panel that shows device, build and renderer details and lets a tester pick a run
 * environment, a beta flag and a renderer. Starting values come from InformationTestData, falling
 * back to the build flavor and the active renderer when blank. The radio listeners only record
 * choices in the new* fields, and save writes them to InformationTestData only when one differs
 * from its starting value. Both save and reset show an alert whose close ends the process two
 * seconds later.
 */
package com.cydavan.modules.testview;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cydavan.BuildConfigHelper;
import com.cydavan.MainActivity;
import com.cydavan.MainApplication;
import com.cydavan.R;
import com.cydavan.modules.DeviceCapabilities;
import com.cydavan.modules.customdialog.DialogManager;
import com.cydavan.modules.utils.RenderTypeHelper;
import netutil.CommonUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

class InformationPanel extends LinearLayout {
    /**
     * default* fields hold the values at construction and new* fields the current choices; the
     * save button compares each pair.
     */
    String defaultRunEnv, buildFlavor;
    String newRunEnv;
    /**
     * Read from InformationTestData when the panel is built; newBetaVal starts equal so an
     * untouched panel counts as unchanged.
     */
    boolean defaultBetaVal = InformationTestData.getBeta(), newBetaVal = defaultBetaVal;
    String defaultRenderVal, newRenderVal;

    public InformationPanel(Context context) {
        super(context);

        // A blank stored value means no override, so the active renderer's name is used instead.
        String renderType = CommonUtils.isBlank(InformationTestData.getRenderType()) ?
                RenderTypeHelper.getRendererType().toString():InformationTestData.getRenderType();
        defaultRenderVal = renderType;
        newRenderVal = renderType;

        buildFlavor = BuildConfigHelper.getFlavor();
        String runEnv = CommonUtils.isBlank(InformationTestData.getRunEnv()) ?
                buildFlavor:InformationTestData.getRunEnv();
        defaultRunEnv = runEnv;
        newRunEnv = runEnv;

        LayoutInflater.from(context).inflate(R.layout.information_panel, this, true);
        setOrientation(VERTICAL);

        initDevice();
        initRender();
    }

    private void initDevice() {
        TextView txtDeviceInfo = (TextView) findViewById(R.id.txt_device_info_value);
        TextView txtUDID = (TextView) findViewById(R.id.txt_udid_value);

        // Manufacturer, device and model are lower-cased with Locale.ROOT so the text does not
        // depend on the device language; the values are joined with " / ".
        txtDeviceInfo.setText(Build.MANUFACTURER.toLowerCase(Locale.ROOT) + " / " + Build.DEVICE.toLowerCase(Locale.ROOT) + " / " +
                Build.MODEL.toLowerCase(Locale.ROOT) + " / " + String.valueOf(Build.VERSION.SDK_INT) + " / " +
                Arrays.toString(Build.SUPPORTED_ABIS));

        txtUDID.setText(DeviceCapabilities.sInstance.getCachedCapabilities().get("UDID").toString());
    }

    private void initRender() {
        // get env and renderer data from host apk side

        TextView txtEnvInfo = (TextView) findViewById(R.id.txt_env_info_value);

        String strEnvInfo = BuildConfigHelper.getFlavor() + " / " + DeviceCapabilities.sInstance.getAppVersion() + " /\n" + RenderTypeHelper.getRenderOptions().toString();
        txtEnvInfo.setText(strEnvInfo);

        if (RenderTypeHelper.isEjecta2()) {
            View jitStatus = findViewById(R.id.layout_jit_status);
            jitStatus.setVisibility(VISIBLE);

            TextView txtJitStatus = (TextView)findViewById(R.id.txt_jit_status_value);
            MainActivity activity = (MainActivity) MainApplication.getActivity();
            // With no activity the JIT text stays as the layout sets it.
            if(activity != null) txtJitStatus.setText((activity.isAdvancedJITEnabled()) ? "Advanced JIT turned ON":"Only Baseline JIT turned ON");
        }

        LinearLayout layoutRunEnv = (LinearLayout)findViewById(R.id.layout_run_env);
        // The run-environment picker is built and shown only for these two flavors.
        if(CommonUtils.equalsSafe(buildFlavor, "duc.dev") || CommonUtils.equalsSafe(buildFlavor, "slot.qa")) {
            layoutRunEnv.setVisibility(VISIBLE);

            RadioGroup rgRunEnv = (RadioGroup)findViewById(R.id.rg_run_env);
            String[] runEnvArray = { "dev", "dev.v2", "duc.dev", "slot.qa", "qa", "prod" };
            // Fixed IDs let the change listener find the checked button with findViewById and read
            // its label as the new run environment.
            int[] runEnvIDArray = { 100, 101, 102, 103, 104, 105};
            for(int idx = 0; idx < runEnvArray.length; idx++) {
                RadioButton rbRunEnv = new RadioButton(this.getContext());
                rbRunEnv.setText(runEnvArray[idx]);
                rbRunEnv.setId(runEnvIDArray[idx]);
                rbRunEnv.setTextColor(getResources().getColor(android.R.color.white));
                // Buttons are checked before the listener is attached, so the starting selection
                // does not change newRunEnv.
                if(CommonUtils.equalsSafe(defaultRunEnv, runEnvArray[idx])) rbRunEnv.setChecked(true);
                rgRunEnv.addView(rbRunEnv);
            }

            rgRunEnv.setOnCheckedChangeListener((radioGroup, i) -> {
                RadioButton clickedRbRunEnv = (RadioButton)findViewById(i);
                if(clickedRbRunEnv != null) newRunEnv = clickedRbRunEnv.getText().toString();
            });
        }

        RadioGroup rgBeta = (RadioGroup)findViewById(R.id.rg_beta);
        // The starting check happens before the listener is set, so only the tester's changes
        // update newBetaVal.
        if(defaultBetaVal) rgBeta.check(R.id.rb_beta_true);
        else rgBeta.check(R.id.rb_beta_false);
        rgBeta.setOnCheckedChangeListener((radioGroup, i) -> {
            RadioButton clickedRbBeta = (RadioButton)findViewById(i);
            // Boolean.valueOf turns the button label into the value: only a label equal to "true",
            // ignoring case, gives true.
            if(clickedRbBeta != null) newBetaVal = Boolean.valueOf(clickedRbBeta.getText().toString());
        });

        RadioGroup rgRenderer = (RadioGroup)findViewById(R.id.rg_renderer);
        // A stored value other than these two leaves neither button checked. The chosen button's
        // label is what gets saved, and it is preselected next time only if it equals one of these
        // strings.
        if(CommonUtils.equalsSafe(defaultRenderVal, "WEBVIEW")) rgRenderer.check(R.id.rb_webview);
        else if(CommonUtils.equalsSafe(defaultRenderVal, "EJECTA2")) rgRenderer.check(R.id.rb_ejecta2);
        rgRenderer.setOnCheckedChangeListener((radioGroup, i) -> {
            RadioButton clickedRbRenderer = (RadioButton)findViewById(i);
            if(clickedRbRenderer != null) newRenderVal = clickedRbRenderer.getText().toString();
        });

        Button btnSave = (Button)findViewById(R.id.btn_save_info);
        btnSave.setOnClickListener(view -> {
            // All three values are saved together even if only one changed. If the tester flips
            // beta and back, nothing differs, so there is no save and no alert.
            if(!CommonUtils.equalsSafe(defaultRunEnv, newRunEnv)
                    || defaultBetaVal != newBetaVal
                    || !CommonUtils.equalsSafe(defaultRenderVal, newRenderVal)) {
                InformationTestData.save(newRunEnv, newBetaVal, newRenderVal);
                showAlert("Save Complete!");
            }
        });

        Button btnReset = (Button)findViewById(R.id.btn_reset_info);
        btnReset.setOnClickListener(view -> {
            // Reset runs without any comparison and always shows the alert.
            InformationTestData.reset();
            showAlert("Reset Complete!");
        });
    }

    private void showAlert(String title) {
        // The alert is described as a map with title, message and buttons keys, each button being
        // a map with name and action.
        Map alertdata = new HashMap();
        alertdata.put("title", title);
        alertdata.put("message", "If you close this notification, the app will automatically close after 2 seconds.");
        ArrayList buttons = new ArrayList();
        Map closeBtn = new HashMap();
        closeBtn.put("name", "close");
        closeBtn.put("action", "close");
        buttons.add(closeBtn);
        alertdata.put("buttons", buttons);
        // The close callback schedules System.exit(0) 2000 ms later on the main looper, matching
        // the message shown; the map passed to it is not read.
        DialogManager.getInstance().showAlert(alertdata, map -> new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        System.exit(0);
                    }
                }, 2000));
    }
}
