/*
 * Immutable bundle for one email login: the email and password copied from a ReadableMap at
 * construction, plus the endpoint queried for the RSA public key and the device udid.
 */
package com.cydavan.modules.login.v2.email;

import androidx.annotation.NonNull;

import com.cydavan.modules.datamodules.ReadableMap;

public final class EmailCredentials {
    public final String email;
    public final String password;
    public final String endpoint;
    public final String udid;

    public EmailCredentials(
            final @NonNull ReadableMap credentials,
            final @NonNull String endpoint,
            final @NonNull String udid
    ) {
        this.email = credentials.getString("email");
        this.password = credentials.getString("password");
        this.endpoint = endpoint;
        this.udid = udid;
    }
}
