// Stand-in for the Zendesk SDK's screen configuration type (zendesk.configurations.Configuration): a
// screen's settings, handed from one screen's builder to the intent of another.
package zendesk.configurations;

import android.os.Bundle;

public interface Configuration {
    Bundle toBundle();
}
