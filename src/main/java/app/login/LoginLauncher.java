/*
 * Starts a login with a callback for its result, or a logout, from an Activity.
 */
package app.login;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.cydavan.modules.login.v2.LoginV2Callback;

public interface LoginLauncher {
    void startLogin(@NonNull Activity activity, @NonNull LoginV2Callback loginCallback);
    void startLogout(@NonNull Activity activity);
}
