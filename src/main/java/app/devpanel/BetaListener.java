/*
 * Copies the label of the checked radio button into the panel's selectedBeta, which
 * ActionClickListener compares with savedBeta on save.
 */
package app.devpanel;

import android.widget.RadioButton;
import android.widget.RadioGroup;

public final class BetaListener implements RadioGroup.OnCheckedChangeListener {
  public final InformationPanel panel;

  public BetaListener(InformationPanel panel) {
    this.panel = panel;
  }

  @Override
  public final void onCheckedChanged(RadioGroup group, int checkedId) {
    InformationPanel p = panel;
    RadioButton rb = p.findViewById(checkedId);
    if (rb != null) {
      String str = rb.getText().toString();
      // Boolean.valueOf gives true only for "true" in any letter case; a label such as "yes"
      // yields false.
      p.selectedBeta = Boolean.valueOf(str);
    }
  }
}
