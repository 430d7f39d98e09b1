/*
 * Root developer-panel container that swaps its main scroll list for a titled sub-panel.
 * openSubPanel hides scroll_main, shows and empties layout_sub_container, and builds a
 * SectionLayout from the context field, so that field needs a value first. The callback fills the
 * panel before it is added. fpsEnabled is a process-wide flag that FpsToggleListener writes.
 */
package app.devpanel;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.cydavan.R;

public final class MainContainer extends LinearLayout {
    public static boolean fpsEnabled;
    public Context context;

    public interface SubPanelCallback {
        void onPanelReady(SectionLayout panel);
    }

    public MainContainer(Context context) {
        super(context);
    }

    public final void openSubPanel(String title, SubPanelCallback callback) {
        findViewById(R.id.scroll_main).setVisibility(View.GONE);
        LinearLayout subContainer = (LinearLayout) findViewById(R.id.layout_sub_container);
        subContainer.setVisibility(View.VISIBLE);
        subContainer.removeAllViews();
        SectionLayout panel = new SectionLayout(context, title);
        callback.onPanelReady(panel);
        subContainer.addView(panel);
    }
}
