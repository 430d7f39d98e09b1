/*
 * Replaces whatever panel is in the content area with a freshly inflated developer panel on each
 * click. The holder supplies the activity and the layout that contains layout_content. The new
 * MainContainer is built and wired before it is added, so the content area stays empty if
 * inflation throws.
 */
package app.devpanel;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Switch;

import com.cydavan.R;
import com.cydavan.modules.utils.RenderTypeHelper;

public final class DeveloperPanelClickListener implements View.OnClickListener {
  public final DeveloperPanelHolder holder;

  public DeveloperPanelClickListener(DeveloperPanelHolder holder) {
    this.holder = holder;
  }

  @Override
  public final void onClick(View v) {
    final DeveloperPanelHolder h = holder;
    LinearLayout contentLayout = h.contentLayout.findViewById(R.id.layout_content);
    // Clearing first keeps just one panel in the content area; the rating panel listener clears it
    // the same way.
    contentLayout.removeAllViews();

    final Activity activity = h.activity;
    MainContainer panelTest = new MainContainer(activity);
    panelTest.context = activity;
    LayoutInflater.from(activity).inflate(R.layout.developer_panel, panelTest, true);
    panelTest.setOrientation(LinearLayout.VERTICAL);

    panelTest.findViewById(R.id.btn_show_all_logs).setOnClickListener(new WebSocketPanelListener(panelTest, 0));
    panelTest.findViewById(R.id.btn_cheating).setOnClickListener(new SimpleTestPanelListener(panelTest, 0));

    // The performance section and FPS switch appear only for the WebView renderer, and the switch
    // starts from the static MainContainer.fpsEnabled flag.
    if (RenderTypeHelper.getRendererType() == RenderTypeHelper.RENDERER_TYPE.WEBVIEW) {
      View performanceLayout = panelTest.findViewById(R.id.layout_performance);
      performanceLayout.setVisibility(View.VISIBLE);
      final Switch switchFps = panelTest.findViewById(R.id.switch_show_fps);
      switchFps.setChecked(MainContainer.fpsEnabled);
      switchFps.setOnCheckedChangeListener(new FpsToggleListener());
    }

    contentLayout.addView(panelTest);
  }
}
