/*
 * Extends the Zendesk help center screen with a contact-us button that opens a help dialog. The
 * dialog receives the "requestInfo" bundle from the launching intent, or an empty bundle when
 * there is none.
 */
package com.cydavan.modules.helpcenter;

import android.os.Bundle;
import android.view.View;

import com.cydavan.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.helpcenter.HelpDialogOpener;

import zendesk.support.guide.HelpCenterActivity;

public class DDCHelpCenterActivity extends HelpCenterActivity {
    public FloatingActionButton contactUsButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle requestInfo = new Bundle();
        if (getIntent() != null && getIntent().getBundleExtra("requestInfo") != null) {
            requestInfo = getIntent().getBundleExtra("requestInfo");
        }

        contactUsButton = findViewById(R.id.contact_us_button);
        // The button is forced visible here.
        contactUsButton.setVisibility(View.VISIBLE);
        contactUsButton.setOnClickListener(new HelpDialogOpener(DDCHelpCenterActivity.this, requestInfo));
    }
}
