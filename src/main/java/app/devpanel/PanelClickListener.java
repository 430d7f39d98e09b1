/*
 * Click handler whose behavior is chosen by the mode passed to the constructor. Mode 0 takes a
 * ChatEditText and evaluates its current text as JavaScript in the bridge's web view. Any other
 * mode takes a DeveloperPanelHolder, clears its content area and shows an IronSourcePanel built
 * from the ironsource_panel layout. That panel's init, show-rewarded and has-rewarded buttons each
 * get their own listener.
 */
package app.devpanel;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import app.bridge.DoubledownBridge;

import com.cydavan.R;

public final class PanelClickListener implements View.OnClickListener {
    public final int mode;
    public final Object target;

    public PanelClickListener(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onClick(View v) {
        Object target = this.target;
        switch (this.mode) {
            case 0:
                String chatMessage = ((ChatInputLayout.ChatEditText) target).getText().toString();
                DoubledownBridge.getInstance().webView.evaluateJavascript(chatMessage);
                return;
            default:
                break;
        }
        // Reached only for modes other than 0, so the target must then be a DeveloperPanelHolder
        // or this cast throws.
        DeveloperPanelHolder developerPanelHolder = (DeveloperPanelHolder) target;
        LinearLayout linearLayout = (LinearLayout) developerPanelHolder.contentLayout.findViewById(R.id.layout_content);
        linearLayout.removeAllViews();
        IronSourcePanel safeContainer = new IronSourcePanel(developerPanelHolder.activity);
        LayoutInflater.from(developerPanelHolder.activity).inflate(R.layout.ironsource_panel, safeContainer, true);
        safeContainer.setOrientation(LinearLayout.VERTICAL);
        safeContainer.findViewById(R.id.btn_init_ad).setOnClickListener(new InitAdClickListener2());
        safeContainer.findViewById(R.id.btn_show_rewarded_video).setOnClickListener(new ShowRewardedClickListener());
        safeContainer.findViewById(R.id.btn_has_rewarded).setOnClickListener(new HasRewardedClickListener());
        linearLayout.addView(safeContainer, new LinearLayout.LayoutParams(-1, -2));
    }
}
