/*
 * Launches a subclass of the Zendesk request list screen and reroutes its add-request menu item.
 * startActivity wraps the configuration the same way the contact starter does and passes it under
 * the same extra key. onOptionsItemSelected sends the add icon to
 * ZendeskManager.showCustomFormDialog and leaves every other item to the base class.
 */
package com.cydavan.modules.helpcenter;

import android.content.Context;
import android.content.Intent;
import android.view.MenuItem;

import com.cydavan.R;
import com.zendesk.logger.Logger;
import com.zendesk.sdk.feedback.WrappedZendeskFeedbackConfiguration;
import com.zendesk.sdk.feedback.ZendeskFeedbackConfiguration;
import com.zendesk.sdk.requests.RequestActivity;

public class CustomRequestActivity extends RequestActivity {

    public static final String TAG = "CustomRequestActivity";

    public static void startActivity(Context context, ZendeskFeedbackConfiguration configuration) {
        if (context == null) {
            // Unlike the contact starter, a null context is logged as an error here.
            Logger.e(TAG, "Context is null, cannot start the Activity.");
            return;
        }

        // Only wrap a non-null configuration that is not already wrapped
        final ZendeskFeedbackConfiguration wrappedConfiguration =
                configuration != null && !(configuration instanceof WrappedZendeskFeedbackConfiguration) ?
                        new WrappedZendeskFeedbackConfiguration(configuration) :
                        configuration;

        final Intent intent = new Intent(context, CustomRequestActivity.class);
        intent.putExtra("extra_contact_configuration", wrappedConfiguration);
        context.startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.activity_request_list_add_icon) {
            ZendeskManager.showCustomFormDialog(this);
            // Returning true without calling super keeps the base activity from handling the add
            // icon itself.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
