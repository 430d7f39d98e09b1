package com.cydavan.jobs.devpanel;

import android.app.AlertDialog;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;

import com.cydavan.MainActivity;
import com.cydavan.R;
import com.cydavan.host.AppHost;
import com.cydavan.modules.DeviceCapabilities;
import com.cydavan.modules.utils.RenderTypeHelper;
import com.cydavan.modules.utils.SharedPreferenceUtils;
import com.cydavan.modules.utils.SystemUtils;

import gameserver.GameServerStandIn;

import java.nio.file.Paths;
import java.security.Permission;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.cydavan.jobs.devpanel.DevPanel.click;
import static com.cydavan.jobs.devpanel.DevPanel.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Info: the device, UDID, environment and render options; the chosen beta flag and renderer are
 * saved for the next launch (read back by the app's own readers), the app exits 2 s after the
 * notice closes, and Reset clears them. Saving unchanged choices stores nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class InfoPanelTest {
    @Test
    public void savedChoicesAreReadBackThenTheAppExitsAndResetClearsThem() throws Exception {
        GameServerStandIn server = new GameServerStandIn().start();
        try {
            server.setConfigFile(Paths.get("src/test/resources/devpanel/render-options.json"));
            MainActivity app = new AppHost(server).launch();
            DevPanel panel = DevPanel.open(app);
            assertEquals("prod", panel.label().getText().toString());
            View info = panel.show(R.id.btn_info);
            String device = text(info, R.id.txt_device_info_value);
            assertTrue(device, device.startsWith(Build.MANUFACTURER.toLowerCase() + " / ") && device.contains(" / 35 / ["));
            assertEquals(DeviceCapabilities.sInstance.getCachedCapabilities().get("UDID"), text(info, R.id.txt_udid_value));
            String version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
            assertEquals("prod / " + version + " /\n[usejscjit, ej2_glfinish]", text(info, R.id.txt_env_info_value));
            assertEquals("no run environments for prod", View.GONE, info.findViewById(R.id.layout_run_env).getVisibility());
            assertTrue(checked(info, R.id.rb_beta_false) && checked(info, R.id.rb_webview));

            // Nothing chosen: Save stores nothing and says nothing.
            int dialogs = ShadowDialog.getShownDialogs().size();
            click(info, R.id.btn_save_info);
            AppHost.pump(300);
            assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
            assertNull(SystemUtils.getRunEnv());

            click(info, R.id.rb_beta_true);
            click(info, R.id.rb_ejecta2);
            click(info, R.id.btn_save_info);
            AlertDialog notice = notice("Save Complete!");
            assertEquals("prod", SystemUtils.getRunEnv());
            assertEquals(RenderTypeHelper.RENDERER_TYPE.EJECTA2, RenderTypeHelper.getRendererType());
            assertTrue(SharedPreferenceUtils.getInstance().getLocalStorageBool("TestView_beta"));
            assertEquals("FPS is for WEBVIEW only", View.GONE,
                    panel.show(R.id.btn_developer).findViewById(R.id.layout_performance).getVisibility());
            info = panel.show(R.id.btn_info);
            assertTrue("panel shows what was saved", checked(info, R.id.rb_beta_true) && checked(info, R.id.rb_ejecta2));

            notice.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
            assertFalse(notice.isShowing());
            assertNull(exitWithin(1900));
            assertEquals("exit 0", exitWithin(200));

            click(info, R.id.btn_reset_info);
            notice("Reset Complete!");
            assertNull(SystemUtils.getRunEnv());
            assertEquals(RenderTypeHelper.RENDERER_TYPE.WEBVIEW, RenderTypeHelper.getRendererType());
            assertFalse(SharedPreferenceUtils.getInstance().contains("TestView_beta"));
        } finally {
            server.stop();
        }
    }

    /**
     * Runs the main looper for ms with System.exit trapped (as launch.BackKeyTest does, without
     * ending the JVM); returns "exit <status>" when the app exited meanwhile, else null.
     */
    @SuppressWarnings("removal")
    private static String exitWithin(long ms) {
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
            return null;
        } catch (SecurityException e) {
            return e.getMessage();
        } finally {
            System.setSecurityManager(null);
        }
    }

    private static boolean checked(View panel, int id) {
        return ((RadioButton) panel.findViewById(id)).isChecked();
    }

    /** The notice the panel shows, with its one "close" button. */
    private static AlertDialog notice(String title) {
        assertTrue(title, AppHost.pumpUntil(() -> ShadowDialog.getLatestDialog() != null
                && title.equals(String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle())), 5000));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("close", dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
        return dialog;
    }
}
