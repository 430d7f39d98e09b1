/*
 * Pairs a Status with the account it produced, as a Result; the account may be null, and only the
 * status is marked NonNull.
 */
package signin;

import androidx.annotation.NonNull;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.Result;

/**
 * SignInResult.
 */
public final class SignInResult implements Result {
  public final GoogleSignInAccount account;
  public final Status status;

  public SignInResult(final GoogleSignInAccount account, @NonNull final Status status) {
    this.account = account;
    this.status = status;
  }

  @Override
  @NonNull
  public final Status getStatus() {
    return status;
  }
}
