/*
 * Mutable holder that groups email credentials, an API URL, a key holder and a login result; it
 * has no behaviour of its own.
 */
package com.cydavan.modules.login.v2;

import com.cydavan.modules.login.v2.email.EmailCredentials;
import holder.StringArrayHolder;
import app.login.RequestParams;

public final class LoginState {
    public EmailCredentials emailCredentials;
    public String apiUrl;
    public StringArrayHolder alsKeys;
    public RequestParams loginResult;
}
