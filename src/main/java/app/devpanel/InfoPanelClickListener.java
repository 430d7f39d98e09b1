/*
 * Builds the information panel in the developer screen's content area when clicked, replacing what
 * was there. It reads the saved beta flag, renderer type and run environment, and stores each on
 * an InformationPanel as both its saved and its selected value. It then inflates the layout, fills
 * in the device, UDID, environment and JIT text, and preselects the radio groups. The
 * run-environment, beta and renderer listeners and the save and reset buttons all get this same
 * panel, so they share its saved and selected fields.
 */
package app.devpanel;

import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cydavan.BuildConfigReader;
import com.cydavan.MainActivity;
import com.cydavan.MainApplication;
import com.cydavan.R;
import com.cydavan.modules.DeviceCapabilities;
import com.cydavan.modules.utils.SharedPreferenceUtils;
import com.cydavan.modules.utils.RenderTypeHelper;

import netutil.CommonUtils;

import java.util.Arrays;
import java.util.Locale;

public final class InfoPanelClickListener implements View.OnClickListener {
    public final DeveloperPanelHolder screen;

    public InfoPanelClickListener(DeveloperPanelHolder screen) {
        this.screen = screen;
    }

    @Override
    public final void onClick(View v) {
        ViewGroup.LayoutParams params;
        DeveloperPanelHolder scr = this.screen;
        // The content area is cleared first, so repeated clicks replace the panel rather than
        // stack copies.
        LinearLayout content = (LinearLayout) scr.contentLayout.findViewById(R.id.layout_content);
        content.removeAllViews();
        InformationPanel panel = new InformationPanel(scr.activity);
        SharedPreferenceUtils config = SharedPreferenceUtils.getInstance();
        boolean beta = false;
        // Local storage is initialized on first use; if reading the flag throws, beta stays false.
        try {
            if (config.mLocalStorage == null) {
                config.initLocalStorage();
            }
            beta = config.mLocalStorage.getBoolean("TestView_beta", false);
        } catch (Exception e) {
        }
        panel.savedBeta = beta;
        // Saved and selected values start equal; the listeners attached below receive this panel.
        panel.selectedBeta = panel.savedBeta;
        String renderType;
        // A blank stored renderer type falls back to RenderTypeHelper.getRendererType().
        if (CommonUtils.isBlank(config.getLocalStorageItem("TestView_renderType"))) {
            renderType = RenderTypeHelper.getRendererType().toString();
        } else {
            renderType = config.getLocalStorageItem("TestView_renderType");
        }
        panel.savedRenderType = renderType;
        panel.selectedRenderType = panel.savedRenderType;
        String env = BuildConfigReader.flavor;

        // A blank run environment falls back to the build flavor, e.g. flavor "slot.qa" with no
        // run env gives "slot.qa".
        String runEnv = CommonUtils.isBlank(com.cydavan.modules.utils.SystemUtils.getRunEnv()) ? env :
                com.cydavan.modules.utils.SystemUtils.getRunEnv();
        panel.savedRunEnv = runEnv;
        panel.selectedRunEnv = runEnv;

        // Inflation must come before the findViewById calls below, because the child views exist
        // only afterwards.
        LayoutInflater.from(scr.activity).inflate(R.layout.information_panel, panel, true);
        panel.setOrientation(LinearLayout.VERTICAL);

        TextView deviceInfo = panel.findViewById(R.id.txt_device_info_value);
        TextView udid = panel.findViewById(R.id.txt_udid_value);
        deviceInfo.setText(Build.MANUFACTURER.toLowerCase(Locale.ROOT) + " / " +
                Build.DEVICE.toLowerCase(Locale.ROOT) + " / " +
                Build.MODEL.toLowerCase(Locale.ROOT) + " / " + Build.VERSION.SDK_INT + " / " +
                Arrays.toString(Build.SUPPORTED_ABIS));
        udid.setText(DeviceCapabilities.sInstance.getCachedCapabilities().get("UDID").toString());

        TextView envText = panel.findViewById(R.id.txt_env_info_value);
        // Shows the flavor and app version joined by " / ", then the render options on a new line.
        StringBuilder envDisplay = new StringBuilder().append(env).append(" / ");
        envDisplay.append(DeviceCapabilities.sInstance.getAppVersion());
        envDisplay.append(" /\n");
        envDisplay.append(RenderTypeHelper.getRenderOptions().toString());
        envText.setText(envDisplay.toString());

        // The JIT row is shown only for the Ejecta2 renderer, and its text is set only when
        // MainApplication currently has a MainActivity.
        if (RenderTypeHelper.isEjecta2()) {
            panel.findViewById(R.id.layout_jit_status).setVisibility(View.VISIBLE);
            TextView jitStatus = panel.findViewById(R.id.txt_jit_status_value);
            MainActivity activity = (MainActivity) MainApplication.getActivity();
            if (activity != null) {
                String text = activity.isAdvancedJITEnabled() ? "Advanced JIT turned ON" :
                        "Only Baseline JIT turned ON";
                jitStatus.setText(text);
            }
        }

        LinearLayout runEnvLayout = panel.findViewById(R.id.layout_run_env);
        // The run-environment chooser is shown only for the duc.dev and slot.qa flavors; otherwise
        // the layout keeps its inflated visibility.
        if (CommonUtils.equalsSafe(env, "duc.dev") || CommonUtils.equalsSafe(env, "slot.qa")) {
            runEnvLayout.setVisibility(View.VISIBLE);
            RadioGroup rgRunEnv = panel.findViewById(R.id.rg_run_env);
            String[] runEnvs = new String[]{"dev", "dev.v2", "duc.dev", "slot.qa", "qa", "prod"};
            // Ids pair with names by index, so id 100 is "dev" and 105 is "prod". The button whose
            // name equals the saved run env starts checked, and if none matches, none is checked.
            int[] runEnvIds = new int[]{100, 101, 102, 103, 104, 105};
            for (int i = 0; i < 6; i++) {
                RadioButton radio = new RadioButton(panel.getContext());
                radio.setText(runEnvs[i]);
                radio.setId(runEnvIds[i]);
                radio.setTextColor(panel.getResources().getColor(android.R.color.white));
                if (CommonUtils.equalsSafe(panel.savedRunEnv, runEnvs[i])) {
                    radio.setChecked(true);
                }
                rgRunEnv.addView(radio);
            }
            // The listener is set after the buttons are added, so preselecting the saved
            // environment does not reach RunEnvListener.
            rgRunEnv.setOnCheckedChangeListener(new RunEnvListener(panel));
        }

        // As with the run environment, the saved beta choice is checked before BetaListener is
        // attached.
        RadioGroup rgBeta = panel.findViewById(R.id.rg_beta);
        if (panel.savedBeta) {
            rgBeta.check(R.id.rb_beta_true);
        } else {
            rgBeta.check(R.id.rb_beta_false);
        }
        rgBeta.setOnCheckedChangeListener(new BetaListener(panel));

        RadioGroup rgRenderer = panel.findViewById(R.id.rg_renderer);
        // Only WEBVIEW and EJECTA2 are preselected; any other renderer value leaves the group
        // unchecked.
        if (CommonUtils.equalsSafe(renderType, "WEBVIEW")) {
            rgRenderer.check(R.id.rb_webview);
        } else if (CommonUtils.equalsSafe(renderType, "EJECTA2")) {
            rgRenderer.check(R.id.rb_ejecta2);
        }
        rgRenderer.setOnCheckedChangeListener(new RenderTypeListener(panel));

        Button btnSave = panel.findViewById(R.id.btn_save_info);
        // Save goes through ActionClickListener in mode 0 with this panel; reset goes through
        // ResetClickListener.
        btnSave.setOnClickListener(new ActionClickListener(panel, 0));
        Button btnReset = panel.findViewById(R.id.btn_reset_info);
        btnReset.setOnClickListener(new ResetClickListener(panel));

        // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
        params = new LinearLayout.LayoutParams(-1, -2);
        content.addView(panel, params);
    }
}
