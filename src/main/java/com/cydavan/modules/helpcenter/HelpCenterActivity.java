package com.cydavan.modules.helpcenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.amazon.android.Kiwi;
import com.cydavan.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.zendesk.logger.Logger;
import com.zendesk.sdk.feedback.WrappedZendeskFeedbackConfiguration;
import com.zendesk.sdk.feedback.ZendeskFeedbackConfiguration;
import com.zendesk.sdk.support.SupportActivity;
import com.zendesk.util.CollectionUtils;

/**
 * Help Center screen that sends the contact button and the contact menu item to the custom form
 * dialog and the custom request list.
 */
public class HelpCenterActivity extends SupportActivity {

    public static final String TAG = "HelpCenterActivity";
    private FloatingActionButton mDdiContactUsButton;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Called before super.onCreate so it runs ahead of the base activity's setup.
        Kiwi.onCreate( this, false );

        super.onCreate(savedInstanceState);
        // Looked up only after super.onCreate, since this class never sets a layout itself.
        mDdiContactUsButton = findViewById( R.id.contact_us_button );
        mDdiContactUsButton.setVisibility( View.VISIBLE );
        mDdiContactUsButton.setOnClickListener( v -> ZendeskManager.showCustomFormDialog(HelpCenterActivity.this));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returning true keeps the base menu handling from also running.
        if(item.getItemId() == R.id.fragment_help_menu_contact) {
            ZendeskManager.showCustomRequestList(HelpCenterActivity.this);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Collects extras into one Bundle; every setter returns this for chaining, and show() sends
     * them all at once.
     */
    public static class Builder {
        private final String EXTRA_SECTION_IDS = "extra_section_ids";
        private final String EXTRA_CATEGORY_IDS = "extra_category_ids";

        private final Bundle args = new Bundle();

        /**
         * Sets the IDs of the Help Center Categories that should be displayed
         *
         * <br>You can supply multiple IDs to display articles in separate categories by either using comma separation or varargs
         *
         * @param categoryIds One or more Help Center categories to display
         * @return This builder
         */
        public Builder withArticlesForCategoryIds(final long... categoryIds) {
            // Categories and sections exclude each other, so the last call wins. For example,
            // withArticlesForSectionIds(3, 4) followed by withArticlesForCategoryIds(7) leaves
            // only category 7. An empty call still clears the other list.
            if (args.getLongArray(EXTRA_SECTION_IDS) != null) {
                Logger.w(TAG,
                        "Builder: sections have already been specified. Removing section IDs to set category IDs.");
                args.remove(EXTRA_SECTION_IDS);
            }
            args.putLongArray(EXTRA_CATEGORY_IDS, categoryIds);

            return this;
        }

        /**
         * Sets the IDs of the Help Center sections that should be displayed
         *
         * <br>You can supply multiple IDs to display articles in separate sections by either using comma separation or varargs
         *
         * @param sectionIds One or more Help Center sections to display
         * @return This builder
         */
        public Builder withArticlesForSectionIds(final long... sectionIds) {
            // Mirror of the category setter: setting sections drops any category IDs.
            if (args.getLongArray(EXTRA_CATEGORY_IDS) != null) {
                Logger.w(TAG,
                        "Builder: categories have already been specified. Removing category IDs to set section IDs.");
                args.remove(EXTRA_CATEGORY_IDS);
            }
            args.putLongArray(EXTRA_SECTION_IDS, sectionIds);

            return this;
        }

        /**
         * Decide if the 'Contact Us' button is shown
         *
         * @param show Whether to show the 'Contact Us' button
         * @return This builder
         */
        public Builder showContactUsButton(final boolean show) {
            args.putBoolean("extra_show_contact_us_button", show);

            return this;
        }

        /**
         * Set the configuration for contacting Zendesk
         *
         * @param configuration the contact configuration to use
         * @return This builder
         */
        public Builder withContactConfiguration(final ZendeskFeedbackConfiguration configuration) {
            // A null configuration is stored as null, replacing any earlier one.
            final ZendeskFeedbackConfiguration wrappedConfiguration =
                    configuration != null ? new WrappedZendeskFeedbackConfiguration(configuration) : configuration;

            args.putSerializable("extra_contact_configuration", wrappedConfiguration);

            return this;
        }

        /**
         * Set the labels used for the UI.
         * Nothing is stored if no labels are given.
         *
         * @param labels a string array contains the labels to use as key value pairs
         *               for example "title", "My Title"
         * @return This builder
         */
        public Builder withLabelNames(final String... labels) {
            // Null or empty input keeps any labels stored by an earlier call.
            if (CollectionUtils.isNotEmpty(labels)) {
                args.putStringArray("extra_label_names", labels);
            }
            return this;
        }

        /**
         * Specify if the Help Center categories should be collapsed or not
         *
         * @param collapsed Whether all categories should be collapsed
         * @return This builder
         */
        public Builder withCategoriesCollapsed(final boolean collapsed) {
            args.putBoolean("extra_categories_collapsed", collapsed);
            return this;
        }

        public Builder showConversationsMenuButton(final boolean show) {
            args.putBoolean("extra_show_conversations_menu_button", show);

            return this;
        }

        /**
         * Show the support activity with the specified configuration
         *
         * @param context the context to use
         */
        public void show(final Context context) {
            context.startActivity(intent(context));
        }

        /*package*/ Intent intent(final Context context) {
            final Intent intent = new Intent(context, HelpCenterActivity.class);

            intent.putExtras(args);
            // NEW_TASK lets show() start the screen from a non-activity context; setFlags replaces
            // any flags set earlier.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            return intent;
        }

    }
}
