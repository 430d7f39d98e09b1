/*
 * Click handler whose behavior is chosen by the mode given at construction. Mode 0 takes a
 * MainContainer and opens its "cheating" sub-panel, which a LoginCallbackAdapter built with that
 * container fills. Any other mode takes a DeveloperPanelHolder, clears its content area and shows
 * a SimpleTestPanel inflated from simple_test_panel. That panel gets a new vertical SpacerLayout
 * in testPanel, and its native-share run button is wired to ActionClickListener mode 1.
 */
package app.devpanel;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.cydavan.R;
import com.cydavan.modules.login.v2.LoginCallbackAdapter;

public final class SimpleTestPanelListener implements View.OnClickListener {
    public final int mode;
    public final Object target;

    public SimpleTestPanelListener(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onClick(View v) {
        switch (this.mode) {
            case 0:
                MainContainer mainContainer = (MainContainer) this.target;
                mainContainer.openSubPanel("cheating", new LoginCallbackAdapter(mainContainer, 2));
                return;
            default:
                // For any non-zero mode the target must be a DeveloperPanelHolder, or this cast
                // throws.
                DeveloperPanelHolder developerPanelHolder = (DeveloperPanelHolder) this.target;
                LinearLayout linearLayout = (LinearLayout) developerPanelHolder.contentLayout.findViewById(R.id.layout_content);
                linearLayout.removeAllViews();
                SimpleTestPanel safeContainer = new SimpleTestPanel(developerPanelHolder.activity);
                LayoutInflater.from(developerPanelHolder.activity).inflate(R.layout.simple_test_panel, safeContainer, true);
                safeContainer.setOrientation(LinearLayout.VERTICAL);
                SpacerLayout spacerLayout = new SpacerLayout(developerPanelHolder.activity);
                spacerLayout.setOrientation(LinearLayout.VERTICAL);
                safeContainer.testPanel = spacerLayout;
                // The SpacerLayout is stored before the button is wired, so it is already set when
                // the run action is clicked.
                safeContainer.findViewById(R.id.btn_native_share_run).setOnClickListener(new ActionClickListener(safeContainer, 1));
                linearLayout.addView(safeContainer);
                return;
        }
    }
}
