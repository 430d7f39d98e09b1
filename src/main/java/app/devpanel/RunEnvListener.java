/*
 * Stores the checked radio button's label as the panel's selectedRunEnv, which is later compared
 * with savedRunEnv on save; a cleared group gives checkedId -1 and changes nothing.
 */
package app.devpanel;

import android.widget.RadioButton;
import android.widget.RadioGroup;

public final class RunEnvListener implements RadioGroup.OnCheckedChangeListener {
  public final InformationPanel panel;

  public RunEnvListener(InformationPanel panel) {
    this.panel = panel;
  }

  @Override
  public final void onCheckedChanged(RadioGroup group, int checkedId) {
    final InformationPanel p = panel;
    final RadioButton rb = p.findViewById(checkedId);
    if (rb != null) {
      String val = rb.getText().toString();
      p.selectedRunEnv = val;
    }
  }
}
