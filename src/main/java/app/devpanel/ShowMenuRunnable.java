package app.devpanel;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.cydavan.R;
import com.cydavan.modules.pushnotification.TaskRunnable;
import com.cydavan.modules.utils.RenderTypeHelper;

/**
 * Shows the developer menu in the holder's host; run on the UI thread.
 */
public final class ShowMenuRunnable implements Runnable {
    public final DeveloperPanelHolder holder;

    public ShowMenuRunnable(DeveloperPanelHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void run() {
        final DeveloperPanelHolder h = this.holder;
        // Inflated lazily. Back drops it, so the next run inflates it again and binds the
        // listeners again.
        if (h.contentLayout == null) {
            // attachToRoot is false, so the addView below is what attaches the menu.
            h.contentLayout = (LinearLayout) LayoutInflater.from(h.activity).inflate(R.layout.test_view_main_navigator, h.host, false);
            h.host.addView(h.contentLayout, new LinearLayout.LayoutParams(-1, -1));
            // Each menu button clears layout_content and builds its panel there.
            LinearLayout menu = h.contentLayout;
            menu.findViewById(R.id.btn_back).setOnClickListener(v -> h.activity.runOnUiThread(new TaskRunnable(h, 7)));
            menu.findViewById(R.id.btn_info).setOnClickListener(new InfoPanelClickListener(h));
            menu.findViewById(R.id.btn_ironsource).setOnClickListener(new PanelClickListener(h, 1));
            menu.findViewById(R.id.btn_google_ump).setOnClickListener(new GoogleUmpPanelClickListener(h));
            menu.findViewById(R.id.btn_developer).setOnClickListener(new DeveloperPanelClickListener(h));
            menu.findViewById(R.id.btn_rating).setOnClickListener(new RatingPanelClickListener(h, 1));
            // The WebSocket entry is shown and wired only for the Ejecta2 render type.
            if (RenderTypeHelper.isEjecta2()) {
                menu.findViewById(R.id.layout_websocket_menu).setVisibility(View.VISIBLE);
                menu.findViewById(R.id.btn_websocket).setOnClickListener(new WebSocketPanelListener(h, 1));
            }
            menu.findViewById(R.id.btn_simple_test).setOnClickListener(new SimpleTestPanelListener(h, 1));
        }
        h.contentLayout.setVisibility(View.VISIBLE);
    }
}
