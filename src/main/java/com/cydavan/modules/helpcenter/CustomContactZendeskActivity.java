/*
 * Launches a subclass of the Zendesk contact screen with a feedback configuration passed as an
 * intent extra. The static starter checks the context, wraps the configuration in
 * WrappedZendeskFeedbackConfiguration unless it is null or already wrapped, and starts the
 * activity.
 */
package com.cydavan.modules.helpcenter;

import android.content.Context;
import android.content.Intent;

import com.zendesk.logger.Logger;
import com.zendesk.sdk.feedback.WrappedZendeskFeedbackConfiguration;
import com.zendesk.sdk.feedback.ZendeskFeedbackConfiguration;
import com.zendesk.sdk.feedback.ui.ContactZendeskActivity;

public class CustomContactZendeskActivity extends ContactZendeskActivity {
    public static final String TAG = "CustomContactZendeskActivity";

    public static void startActivity(Context context, ZendeskFeedbackConfiguration configuration) {
        // A null context is logged at debug level and nothing is started.
        if (context == null) {
            Logger.d(TAG, "Context is null, cannot start the context.");
            return;
        }
        // Only wrap a non-null configuration that is not already wrapped
        final ZendeskFeedbackConfiguration wrappedConfiguration =
                configuration != null && !(configuration instanceof WrappedZendeskFeedbackConfiguration) ?
                new WrappedZendeskFeedbackConfiguration(configuration) : configuration;

        final Intent intent = new Intent(context, CustomContactZendeskActivity.class);
        // Same extra key that HelpCenterActivity.Builder uses for its contact configuration; a
        // null configuration is stored as a null extra.
        intent.putExtra("extra_contact_configuration", wrappedConfiguration);
        context.startActivity(intent);
    }
}
