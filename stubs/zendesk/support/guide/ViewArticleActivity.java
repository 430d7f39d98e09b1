// Stand-in for the Zendesk Support SDK's article screen (zendesk.support.guide.ViewArticleActivity):
// only its configuration builder is used, to hand the article screen's settings to the help centre.
package zendesk.support.guide;

import android.app.Activity;
import android.os.Bundle;

import zendesk.configurations.Configuration;

public class ViewArticleActivity extends Activity {

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private final Bundle args = new Bundle();

        public Builder withContactUsButtonVisible(boolean visible) {
            args.putBoolean("contactUsButtonVisible", visible);
            return this;
        }

        public Configuration config() {
            final Bundle copy = new Bundle(args);
            return new Configuration() {
                @Override
                public Bundle toBundle() {
                    return copy;
                }
            };
        }
    }
}
