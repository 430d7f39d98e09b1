package app.signin;

import java.util.Arrays;

/**
 * Key type for the sign-in API.
 */
public final class SignInApiKey implements com.google.android.gms.common.api.a_2.d_2 {
    public final String value;

    public SignInApiKey(String value) {
        this.value = value;
    }

    // All instances are treated as equal, regardless of the value.
    @Override
    public final boolean equals(Object obj) {
        return obj instanceof SignInApiKey;
    }

    @Override
    public final int hashCode() {
        return Arrays.hashCode(new Object[]{SignInApiKey.class});
    }
}
