package signin;

import android.accounts.Account;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.GoogleSignInOptionsExtensionParcelable;
import com.google.android.gms.common.api.Scope;

import java.util.ArrayList;

/**
 * Creates GoogleSignInOptions instances from a parcel.
 */
public final class GoogleSignInOptionsCreator implements Parcelable.Creator {
  @Override
  public final Object createFromParcel(final Parcel parcel) {
    int end = n7.a_2.s(parcel);
    int versionCode = 0;
    ArrayList scopes = null;
    Account account = null;
    boolean idTokenRequested = false;
    boolean serverAuthCodeRequested = false;
    boolean forceCodeForRefreshToken = false;
    String serverClientId = null;
    String hostedDomain = null;
    ArrayList extensions = null;
    String logSessionId = null;

    while (parcel.dataPosition() < end) {
      int header = parcel.readInt();
      switch ((char) header) {
        case '\u0001':
          versionCode = n7.a_2.o(parcel, header);
          break;
        case '\u0002':
          scopes = n7.a_2.j(parcel, header, Scope.CREATOR);
          break;
        case '\u0003':
          account = n7.a_2.e(parcel, header, Account.CREATOR);
          break;
        case '\u0004':
          idTokenRequested = n7.a_2.l(parcel, header);
          break;
        case '\u0005':
          serverAuthCodeRequested = n7.a_2.l(parcel, header);
          break;
        case '\u0006':
          forceCodeForRefreshToken = n7.a_2.l(parcel, header);
          break;
        case '\u0007':
          serverClientId = n7.a_2.f(parcel, header);
          break;
        case '\b':
          hostedDomain = n7.a_2.f(parcel, header);
          break;
        case '\t':
          extensions = n7.a_2.j(parcel, header,
              GoogleSignInOptionsExtensionParcelable.CREATOR);
          break;
        case '\n':
          logSessionId = n7.a_2.f(parcel, header);
          break;
        default:
          n7.a_2.r(parcel, header);
      }
    }

    n7.a_2.k(parcel, end);
    return new GoogleSignInOptions(versionCode, scopes, account, idTokenRequested,
        serverAuthCodeRequested, forceCodeForRefreshToken, serverClientId,
        hostedDomain, GoogleSignInOptions.h(extensions), logSessionId);
  }

  @Override
  public final Object[] newArray(final int size) {
    return new GoogleSignInOptions[size];
  }
}
