/*
 * Holds the run environment, beta flag and render type as two sets, saved and selected, which the
 * radio listeners and ActionClickListener read and write directly. It also shows the dialog that
 * ends the process after a save or reset.
 */
package app.devpanel;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.HashMap;

import dialog.DialogManager;
import model.DialogData;

public final class InformationPanel extends LinearLayout {
  public String savedRunEnv;
  public boolean savedBeta;
  public String savedRenderType;
  /**
   * The radio listeners set the selected values from the checked labels, and a save happens only
   * when they differ from the saved ones.
   */
  public String selectedRunEnv;
  public boolean selectedBeta;
  public String selectedRenderType;

  /**
   * Posts a dialog with the given title and a single "close" button; closing it ends the process
   * 2 s later.
   */
  public final void showNotification(String title) {
    HashMap<String, Object> params = new HashMap<>();
    params.put("title", title);
    params.put("message", "If you close this notification, the app will automatically close after 2 seconds.");

    ArrayList<HashMap<String, String>> buttons = new ArrayList<>();
    HashMap<String, String> button = new HashMap<>();
    button.put("name", "close");
    button.put("action", "close");
    buttons.add(button);
    
    params.put("buttons", buttons);

    final DialogManager dialogManager = DialogManager.getInstance();
    // If postDialog throws, the exception is dropped: no dialog appears and the process is not
    // ended.
    try {
      dialogManager.postDialog(new DialogData(params),
          args -> new Handler(Looper.getMainLooper()).postDelayed(new ExitRunnable(), 2000L));
    } catch (Exception e) {
    }
  }

  public InformationPanel(Context context) {
    super(context);
  }
}
