package app.login;

import androidx.annotation.NonNull;

import com.cydavan.modules.login.v2.LoginPhase;

import java.util.HashMap;

/**
 * onSuccess receives the token; failures arrive as a LoginError.
 */
public interface LoginCallback {
    void onAuthRequired(HashMap listData, @NonNull LoginPhase loginPhase);
    void onError(@NonNull LoginError error);
    void onSuccess(String token);
}
