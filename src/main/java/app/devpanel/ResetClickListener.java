package app.devpanel;

import android.view.View;

import com.cydavan.modules.utils.PreferenceStore;

public final class ResetClickListener implements View.OnClickListener {
  public final RatingDialogView panel;

  public ResetClickListener(RatingDialogView panel) {
    this.panel = panel;
  }

  @Override
  public final void onClick(View v) {
    RatingDialogView p = panel;
    PreferenceStore store = PreferenceStore.Holder.INSTANCE;
    store.remove("TestView_runEnv");
    store.remove("TestView_beta");
    store.remove("TestView_renderType");
    p.showNotification("Reset Complete!");
  }
}
