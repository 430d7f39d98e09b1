/*
 * Receives a login flow's outcome: a request for more authentication, a LoginError, or a success
 * token.
 */
package app.login;

import androidx.annotation.NonNull;

import com.cydavan.modules.login.v2.LoginSequenceState;

import java.util.HashMap;

public interface LoginCallback {
    void onAuthRequired(HashMap listData, @NonNull LoginSequenceState loginPhase);
    void onError(@NonNull LoginError error);
    void onSuccess(String token);
}
