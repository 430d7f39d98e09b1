// Stand-in for the Zendesk Support SDK's entry point (zendesk.support.Support): init() needs an
// initialised Zendesk, as the real one does.
package zendesk.support;

import zendesk.core.Zendesk;

public enum Support {
    INSTANCE;

    private Zendesk zendesk;

    public void init(Zendesk zendesk) {
        if (zendesk == null || !zendesk.isInitialized()) {
            throw new IllegalStateException("Zendesk must be initialised before Support");
        }
        this.zendesk = zendesk;
    }
}
