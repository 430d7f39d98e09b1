package app.devpanel;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.cydavan.R;

/**
 * Replaces the holder's content area with the Google UMP test buttons, which send the consent
 * actions through the bridge.
 */
public final class GoogleUmpPanelClickListener implements View.OnClickListener {
    public final DeveloperPanelHolder holder;

    public GoogleUmpPanelClickListener(DeveloperPanelHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void onClick(View v) {
        DeveloperPanelHolder developerPanelHolder = this.holder;
        LinearLayout linearLayout = (LinearLayout) developerPanelHolder.contentLayout.findViewById(R.id.layout_content);
        linearLayout.removeAllViews();
        GoogleUmpPanel panel = new GoogleUmpPanel(developerPanelHolder.activity);
        LayoutInflater.from(developerPanelHolder.activity).inflate(R.layout.google_ump_panel, panel, true);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.findViewById(R.id.btn_google_consent_req).setOnClickListener(new InitAdClickListener());
        panel.findViewById(R.id.btn_init_google_ump).setOnClickListener(new InitUmpClickListener());
        panel.findViewById(R.id.btn_google_consent_update).setOnClickListener(new UpdateConsentClickListener());
        linearLayout.addView(panel);
    }
}
