package signin;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Scope;

import java.util.ArrayList;

/**
 * Creates GoogleSignInAccount instances from a parcel.
 */
public final class GoogleSignInAccountCreator implements Parcelable.Creator {
  @Override
  public final Object createFromParcel(final Parcel parcel) {
    int end = n7.a_2.s(parcel);
    int versionCode = 0;
    String id = null;
    String idToken = null;
    String email = null;
    String displayName = null;
    Uri photoUrl = null;
    String serverAuthCode = null;
    String obfuscatedId = null;
    ArrayList scopes = null;
    String givenName = null;
    String familyName = null;

    long expirationTime;
    for (expirationTime = 0L; parcel.dataPosition() <
        end; ) {
      int header = parcel.readInt();
      switch ((char) header) {
        case '\u0001':
          versionCode = n7.a_2.o(parcel, header);
          break;
        case '\u0002':
          id = n7.a_2.f(parcel, header);
          break;
        case '\u0003':
          idToken = n7.a_2.f(parcel, header);
          break;
        case '\u0004':
          email = n7.a_2.f(parcel, header);
          break;
        case '\u0005':
          displayName = n7.a_2.f(parcel, header);
          break;
        case '\u0006':
          photoUrl = n7.a_2.e(parcel, header, Uri.CREATOR);
          break;
        case '\u0007':
          serverAuthCode = n7.a_2.f(parcel, header);
          break;
        case '\b':
          expirationTime = n7.a_2.p(parcel, header);
          break;
        case '\t':
          obfuscatedId = n7.a_2.f(parcel, header);
          break;
        case '\n':
          scopes = n7.a_2.j(parcel, header, Scope.CREATOR);
          break;
        case '\u000b':
          givenName = n7.a_2.f(parcel, header);
          break;
        case '\f':
          familyName = n7.a_2.f(parcel, header);
          break;
        default:
          n7.a_2.r(parcel, header);
      }
    }

    n7.a_2.k(parcel, end);
    return new GoogleSignInAccount(versionCode, id, idToken, email, displayName, photoUrl,
        serverAuthCode, expirationTime, obfuscatedId, scopes, givenName, familyName);
  }

  @Override
  public final Object[] newArray(final int size) {
    return new GoogleSignInAccount[size];
  }
}
