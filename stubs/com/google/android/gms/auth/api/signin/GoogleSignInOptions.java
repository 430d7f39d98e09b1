// Stand-in for Play services' com.google.android.gms.auth.api.signin.GoogleSignInOptions and its
// Builder: what a sign-in asks for (scopes, ID token for a server client id).
package com.google.android.gms.auth.api.signin;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new Builder().requestId().requestProfile().build();

    final Set<String> scopes;
    final String serverClientId;

    GoogleSignInOptions(Set<String> scopes, String serverClientId) {
        this.scopes = Collections.unmodifiableSet(new HashSet<>(scopes));
        this.serverClientId = serverClientId;
    }

    public static final class Builder {
        private final Set<String> scopes = new HashSet<>();
        private String serverClientId;

        Builder() {
        }

        public Builder(GoogleSignInOptions options) {
            scopes.addAll(options.scopes);
            serverClientId = options.serverClientId;
        }

        public Builder requestIdToken(String serverClientId) {
            this.serverClientId = serverClientId;
            scopes.add("openid");
            return this;
        }

        public Builder requestProfile() {
            scopes.add("profile");
            return this;
        }

        public Builder requestEmail() {
            scopes.add("email");
            return this;
        }

        public Builder requestId() {
            scopes.add("openid");
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(scopes, serverClientId);
        }
    }
}
