package com.cydavan.modules.login.v2.email;

import androidx.annotation.NonNull;

import form.FormData;

/**
 * Email and password are read from the form once, at construction.
 */
public final class EmailCredentials {
    public final String email;
    public final String password;
    public final String endpoint;
    public final String udid;

    public EmailCredentials(
            final @NonNull FormData credentials,
            final @NonNull String endpoint,
            final @NonNull String udid
    ) {
        this.email = credentials.getString("email");
        this.password = credentials.getString("password");
        this.endpoint = endpoint;
        this.udid = udid;
    }
}
