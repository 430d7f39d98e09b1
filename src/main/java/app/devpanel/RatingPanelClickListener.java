/*
 * Handles the rating test panel's two clicks, chosen by the action code. Action 0, the panel's
 * save button, stores the rating data through the bridge's rating manager and hides the panel. Any
 * other code treats the target as a DeveloperPanelHolder and swaps the content area's panel for a
 * new RatingTestPanel bound to the manager's ratingData. It then looks up the panel's rows and
 * buttons, wires save back to action 0 and wires reset to ResetRatingClickListener.
 */
package app.devpanel;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.bridge.DoubledownBridge;
import com.cydavan.R;

public final class RatingPanelClickListener implements View.OnClickListener {
  public final int action;
  public final Object target;

  public RatingPanelClickListener(Object target, int action) {
    this.action = action;
    this.target = target;
  }

  @Override
  public final void onClick(View v) {
    switch (action) {
      case 0:
        RatingTestPanel panel = (RatingTestPanel) this.target;

        // Saving is skipped in the layout editor and when the panel has no state.
        if (!panel.isInEditMode() && panel.state != null) {
          DoubledownBridge bridge = DoubledownBridge.getInstance();
          bridge.getRatingManager().saveRatingData();
        }

        Context ctx = panel.getContext();
        Activity activity = null;
        // Walks the ContextWrapper chain until an Activity is found; a context that is neither
        // stops the loop with activity still null, and the panel then stays visible.
        while (ctx instanceof ContextWrapper) {
          if (ctx instanceof Activity) {
            activity = (Activity) ctx;
            break;
          }
          ctx = ((ContextWrapper) ctx).getBaseContext();
        }
        if (activity != null) {
          // Clicks arrive on the UI thread, where runOnUiThread runs the task at once: the panel is
          // hidden.
          final RatingTestPanel shown = panel;
          activity.runOnUiThread(() -> shown.setVisibility(View.GONE));
        }
        break;
      default:
        DeveloperPanelHolder holder = (DeveloperPanelHolder) this.target;
        LinearLayout contentLayout = holder.contentLayout.findViewById(R.id.layout_content);
        contentLayout.removeAllViews();

        final Activity hostActivity = holder.activity;
        // Reuses the panel variable declared under case 0, which Java scopes to the whole switch.
        panel = new RatingTestPanel(hostActivity);
        
        DoubledownBridge bridgeInstance = DoubledownBridge.getInstance();
        panel.state = bridgeInstance.getRatingManager().ratingData;

        // Any exception in this block is dropped and the panel is still added below, possibly with
        // some views or listeners unset.
        try {
          LayoutInflater inflater = LayoutInflater.from(panel.getContext());
          inflater.inflate(R.layout.rating_test_panel, panel, true);

          if (!panel.isInEditMode()) {
            DoubledownBridge bridge2 = DoubledownBridge.getInstance();
            panel.state = bridge2.getRatingManager().ratingData;
          }

          final Button btnSave = (Button) panel.findView(R.id.btn_save);
          final Button btnReset = (Button) panel.findView(R.id.btn_reset);
          
          panel.declinedToRateView = (TextView) panel.findView(R.id.txt_declinedToRate_data);
          panel.ratedCurrentVersionView = (TextView) panel.findView(R.id.txt_ratedCurrentVersion_data);
          panel.firstUseDateView = (TextView) panel.findView(R.id.txt_firstUseData_data);
          panel.useCountView = (TextView) panel.findView(R.id.txt_useCount_data);
          panel.reminderView = (TextView) panel.findView(R.id.txt_reminderRequestDate_data);

          if (btnSave != null) {
            btnSave.setOnClickListener(new RatingPanelClickListener(panel, 0));
          }
          if (btnReset != null) {
            btnReset.setOnClickListener(new ResetRatingClickListener(panel));
          }

          panel.bindButtons();
          panel.refreshTitle();
        } catch (Exception ex) {
        }

        contentLayout.addView(panel);
        break;
    }
  }
}
