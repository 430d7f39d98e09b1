/*
 * Wraps a string as a key object for the d_2 interface. Its hashCode hashes only the class, which
 * matches equals, so every instance lands in the same bucket and counts as the same map key.
 */
package app.signin;

import java.util.Arrays;

public final class SavePasswordApiKey implements com.google.android.gms.common.api.a_2.d_2 {
    public final String value;

    public SavePasswordApiKey(String value) {
        this.value = value;
    }

    // All instances are treated as equal, regardless of the value.
    @Override
    public final boolean equals(Object obj) {
        return obj instanceof SavePasswordApiKey;
    }

    @Override
    public final int hashCode() {
        return Arrays.hashCode(new Object[]{SavePasswordApiKey.class});
    }
}
