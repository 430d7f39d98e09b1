package signin;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.SignInAccount;
import com.google.android.gms.common.internal.l_2;

/**
 * Creates SignInAccount instances from a parcel.
 */
public final class SignInAccountCreator implements Parcelable.Creator {
  @Override
  public final Object createFromParcel(final Parcel p) {
    int size = n7.a_2.s(p);
    GoogleSignInAccount googleSignInAccount = null;
    String email = "";
    String userId = "";
    while (p.dataPosition() < size) {
      int position = p.readInt();
      switch ((char) position) {
        case '\u0004':
          email = n7.a_2.f(p, position);
          break;
        case '\u0007':
          googleSignInAccount = n7.a_2.e(p, position,
              GoogleSignInAccount.CREATOR);
          break;
        case '\b':
          userId = n7.a_2.f(p, position);
          break;
        default:
          n7.a_2.r(p, position);
          break;
      }
    }

    n7.a_2.k(p, size);
    SignInAccount signInAccount = new SignInAccount();
    signInAccount.b = googleSignInAccount;
    l_2.f(email,
        "8.3 and 8.4 SDKs require non-null email");
    signInAccount.a = email;
    l_2.f(userId,
        "8.3 and 8.4 SDKs require non-null userId");
    signInAccount.c = userId;
    return signInAccount;
  }

  @Override
  public final Object[] newArray(final int size) {
    return new SignInAccount[size];
  }
}
