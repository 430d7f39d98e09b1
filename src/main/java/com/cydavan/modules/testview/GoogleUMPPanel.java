/*
 * Test panel whose three buttons each send a fixed JSON command string to
 * DoubledownBridge.dispatchMessage, all in the same command, action and params shape, to start ad
 * setup, prepare consent for an update, and push a consent update. The buttons hold no state, so
 * each press sends the identical message again, and the context field is not read after inflation.
 */
package com.cydavan.modules.testview;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.cydavan.R;
import app.bridge.DoubledownBridge;

public class GoogleUMPPanel extends LinearLayout{
    Context context;
    public GoogleUMPPanel(Context context) {
        super(context);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.google_ump_panel, this, true);
        setOrientation(VERTICAL);

        initViews();
    }

    private void initViews() {
        findViewById(R.id.btn_google_consent_req).setOnClickListener(view -> {
            String message = "{\"command\":\"op\",\"action\":\"initAd\",\"params\":{\"uid\":\"0000000000000-0000000\"}}";
            DoubledownBridge.getInstance().dispatchMessage(message);
        });

        findViewById(R.id.btn_init_google_ump).setOnClickListener(view -> {
            String message = "{\"command\":\"op\",\"action\":\"initGoogleUMPForUpdate\",\"params\":{}}";
            DoubledownBridge.getInstance().dispatchMessage(message);
        });

        findViewById(R.id.btn_google_consent_update).setOnClickListener(view -> {
            String message = "{\"command\":\"op\",\"action\":\"updateGoogleAdConsent\",\"params\":{}}";
            DoubledownBridge.getInstance().dispatchMessage(message);
        });
    }
}
