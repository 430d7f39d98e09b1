// Stand-in for the Zendesk Support SDK's help centre screen (zendesk.support.guide.HelpCenterActivity).
// The articles live on the help desk, which is not reached here: the screen names the categories it
// was asked for and holds the SDK's "contact us" button (id contact_us_button), shown or hidden as the
// configuration says.
package zendesk.support.guide;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.Arrays;

import zendesk.configurations.Configuration;

public class HelpCenterActivity extends Activity {
    static final String EXTRA_CONFIG = "zendesk.support.guide.HelpCenterUiConfig";

    public static Builder builder() {
        return new Builder();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle config = getIntent().getBundleExtra(EXTRA_CONFIG);
        if (config == null) {
            config = new Bundle();
        }

        FrameLayout root = new FrameLayout(this);
        TextView text = new TextView(this);
        long[] categoryIds = config.getLongArray(Builder.CATEGORY_IDS);
        text.setText("Help Center" + (categoryIds != null ? "\ncategories " + Arrays.toString(categoryIds) : ""));
        root.addView(text, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        FloatingActionButton contactUs = new FloatingActionButton(this);
        contactUs.setId(getResources().getIdentifier("contact_us_button", "id", getPackageName()));
        contactUs.setVisibility(config.getBoolean(Builder.CONTACT_US_VISIBLE, true) ? View.VISIBLE : View.GONE);
        root.addView(contactUs, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
        setContentView(root);
    }

    public static final class Builder {
        static final String CATEGORIES_COLLAPSED = "categoriesCollapsed";
        static final String SHOW_CONVERSATIONS_MENU = "showConversationsMenuButton";
        static final String CONTACT_US_VISIBLE = "contactUsButtonVisible";
        static final String CATEGORY_IDS = "categoryIds";

        private final Bundle args = new Bundle();

        public Builder withCategoriesCollapsed(boolean collapsed) {
            args.putBoolean(CATEGORIES_COLLAPSED, collapsed);
            return this;
        }

        public Builder withShowConversationsMenuButton(boolean show) {
            args.putBoolean(SHOW_CONVERSATIONS_MENU, show);
            return this;
        }

        public Builder withContactUsButtonVisible(boolean visible) {
            args.putBoolean(CONTACT_US_VISIBLE, visible);
            return this;
        }

        public Builder withArticlesForCategoryIds(long... categoryIds) {
            args.putLongArray(CATEGORY_IDS, categoryIds);
            return this;
        }

        public Intent intentWithClass(Context context, Class<? extends HelpCenterActivity> activityClass,
                                      Configuration... configurations) {
            Intent intent = new Intent(context, activityClass);
            intent.putExtra(EXTRA_CONFIG, new Bundle(args));
            for (Configuration configuration : configurations) {
                intent.putExtra(configuration.getClass().getName(), configuration.toBundle());
            }
            return intent;
        }
    }
}
