/*
 * Routes a click to one of three behaviours chosen by the constructor's action code, casting the
 * stored target to the type that action needs. Action 0 compares an InformationPanel's selected
 * run environment, beta flag and render type with its saved ones. Only when one of them differs
 * does it write the selections to local storage and show the dialog whose close ends the process.
 * Action 1 posts a fixed share message when the panel's testPanel field is set. Other codes pass a
 * styled dialog button's tag and payload to a CallbackTask.
 */
package app.devpanel;

import android.content.SharedPreferences;
import android.view.View;

import java.util.HashMap;

import audio.CallbackTask;
import com.cydavan.modules.Invite.NativeShareManager;
import com.cydavan.modules.utils.SharedPreferenceUtils;
import dialog.CustomDialog;
import netutil.CommonUtils;

/**
 * The action picks both behaviour and target type: 0 saves a InformationPanel, 1 shares from a
 * SimpleTestPanel, any other runs a CallbackTask.
 */
public final class ActionClickListener implements View.OnClickListener {
  public final int action;
  public final Object target;

  public ActionClickListener(Object target, int action) {
    this.action = action;
    this.target = target;
  }

  @Override
  public final void onClick(View v) {
    switch (action) {
      case 0:
        InformationPanel panel = (InformationPanel) target;
        boolean b1;
        // b1 ends up true only when all three pairs match, and in that case the click does
        // nothing.
        if (!CommonUtils.equalsSafe(panel.savedRunEnv, panel.selectedRunEnv) || 
             panel.savedBeta != panel.selectedBeta || 
            !CommonUtils.equalsSafe(panel.savedRenderType, panel.selectedRenderType)) {
           
          b1 = false;
        } else {
          b1 = true;
        }
        if (b1) return;

        String runEnv = panel.selectedRunEnv;
        boolean beta = panel.selectedBeta;
        String renderType = panel.selectedRenderType;
        SharedPreferenceUtils store = SharedPreferenceUtils.getInstance();
        store.setLocalStorageItem("TestView_runEnv", runEnv);
        try {
          // mLocalStorage is read directly below, so it is created first if the singleton has not
          // set it up yet.
          if (store.mLocalStorage == null) {
            store.initLocalStorage();
          }
          // The beta flag is written only when the key is absent or holds another value; commit
          // writes synchronously, before the dialog that can end the process is shown.
          if (!store.mLocalStorage.contains("TestView_beta") || beta != store.mLocalStorage.getBoolean("TestView_beta", false)) {
            SharedPreferences.Editor editor = store.mLocalStorage.edit();
            editor.putBoolean("TestView_beta", beta);
            editor.commit();
          }
        } catch (Exception e) {
          e.toString();
        }
        store.setLocalStorageItem("TestView_renderType", renderType);
        panel.showNotification("Save Complete!");
        break;
      case 1:
        SimpleTestPanel payloadPanel = (SimpleTestPanel) target;
        if (payloadPanel.testPanel != null) {
          HashMap<String, Object> map = new HashMap<>();
          map.put("message", "APP TEST https://play.google.com/store/apps/details?id=com.example.app&hl=en_US");
          NativeShareManager.getInstance().sendNativeShareMessage(map);
          return;
        }
        break;
      default:
        final CallbackTask cb = (CallbackTask) this.target;
        // Only clicks from a CustomDialog.StyledButton reach the callback, and the array holds the
        // tag first, then the payload.
        if (v instanceof CustomDialog.StyledButton) {
          Object tag = ((CustomDialog.StyledButton) v).tag;
          Object payload = ((CustomDialog.StyledButton) v).payload;
          cb.invoke(new Object[] {tag, payload});
        }
        break;
    }
  }
}
