/*
 * Immutable pair of a numeric status code and message describing why a login failed.
 */
package app.login;

import androidx.annotation.NonNull;

public final class LoginError {
    public final int statusCode;
    public final String statusMessage;

    public LoginError(@NonNull int statusCode, @NonNull String statusMessage) {
        this.statusCode = statusCode;
        this.statusMessage = statusMessage;
    }
}
