/*
 * Deletes the three TestView_ entries that the save action writes, then shows the notification
 * whose close ends the process; the panel's saved and selected fields are left unchanged.
 */
package app.devpanel;

import android.view.View;

import com.cydavan.modules.utils.SharedPreferenceUtils;

public final class ResetClickListener implements View.OnClickListener {
  public final InformationPanel panel;

  public ResetClickListener(InformationPanel panel) {
    this.panel = panel;
  }

  @Override
  public final void onClick(View v) {
    InformationPanel p = panel;
    SharedPreferenceUtils store = SharedPreferenceUtils.getInstance();
    store.removeLocalStorageItem("TestView_runEnv");
    store.removeLocalStorageItem("TestView_beta");
    store.removeLocalStorageItem("TestView_renderType");
    p.showNotification("Reset Complete!");
  }
}
