// Stand-in for the Zendesk SDK's core (zendesk.core.Zendesk): keeps the help-desk URL, app id and
// OAuth client id given to init() and the current user identity. Nothing is sent to a help desk.
package zendesk.core;

import android.content.Context;

import com.zendesk.logger.Logger;

public enum Zendesk {
    INSTANCE;

    private Context context;
    private String zendeskUrl;
    private String applicationId;
    private String oauthClientId;
    private Identity identity;

    public void init(Context context, String zendeskUrl, String applicationId, String oauthClientId) {
        if (context == null || isBlank(zendeskUrl) || isBlank(applicationId) || isBlank(oauthClientId)) {
            throw new IllegalArgumentException("Zendesk needs a context, a URL, an application id and an OAuth client id");
        }
        this.context = context.getApplicationContext();
        this.zendeskUrl = zendeskUrl;
        this.applicationId = applicationId;
        this.oauthClientId = oauthClientId;
        Logger.d("Zendesk", "Initialised for " + zendeskUrl);
    }

    public boolean isInitialized() {
        return context != null;
    }

    public void setIdentity(Identity identity) {
        this.identity = identity;
    }

    private static boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }
}
