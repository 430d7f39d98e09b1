// Stand-in for the Zendesk Support SDK's request screen (zendesk.support.request.RequestActivity).
// show() opens it with the subject, ticket form, custom fields and tags the builder was given; the
// screen shows them. The help desk that would receive the ticket is not reached here.
package zendesk.support.request;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import zendesk.support.CustomField;

public class RequestActivity extends Activity {
    static final String EXTRA_SUBJECT = "zendesk.request.subject";
    static final String EXTRA_FORM_ID = "zendesk.request.ticketFormId";
    static final String EXTRA_FIELDS = "zendesk.request.customFields";
    static final String EXTRA_TAGS = "zendesk.request.tags";

    public static Builder builder() {
        return new Builder();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        TextView text = new TextView(this);
        text.setText("Subject: " + intent.getStringExtra(EXTRA_SUBJECT)
                + "\nForm: " + intent.getLongExtra(EXTRA_FORM_ID, 0L)
                + "\nTags: " + intent.getStringArrayListExtra(EXTRA_TAGS)
                + "\n" + intent.getStringArrayListExtra(EXTRA_FIELDS));
        setContentView(text);
    }

    public static final class Builder {
        private String subject;
        private long ticketFormId;
        private final ArrayList<String> customFields = new ArrayList<>();
        private final ArrayList<String> tags = new ArrayList<>();

        public Builder withRequestSubject(String subject) {
            this.subject = subject;
            return this;
        }

        public Builder withTicketForm(long ticketFormId, List<CustomField> fields) {
            this.ticketFormId = ticketFormId;
            customFields.clear();
            for (CustomField field : fields) {
                customFields.add(field.getId() + "=" + field.getValue());
            }
            return this;
        }

        public Builder withTags(List<String> tags) {
            this.tags.clear();
            this.tags.addAll(tags);
            return this;
        }

        private Intent intent(Context context) {
            Intent intent = new Intent(context, RequestActivity.class);
            intent.putExtra(EXTRA_SUBJECT, subject);
            intent.putExtra(EXTRA_FORM_ID, ticketFormId);
            intent.putStringArrayListExtra(EXTRA_FIELDS, customFields);
            intent.putStringArrayListExtra(EXTRA_TAGS, tags);
            return intent;
        }

        public void show(Context context) {
            context.startActivity(intent(context));
        }
    }
}
