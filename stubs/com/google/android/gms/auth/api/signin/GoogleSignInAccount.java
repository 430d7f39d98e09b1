// Stand-in for Play services' com.google.android.gms.auth.api.signin.GoogleSignInAccount: the
// signed-in Google account (email, names) and its android.accounts.Account.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.GoogleAuthUtil;

public final class GoogleSignInAccount implements Parcelable {
    private final String email;
    private final String displayName;
    private final String familyName;

    GoogleSignInAccount(String email, String displayName, String familyName) {
        this.email = email;
        this.displayName = displayName;
        this.familyName = familyName;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getFamilyName() {
        return familyName;
    }

    /** Null when the account has no email. */
    public Account getAccount() {
        return email == null ? null : new Account(email, GoogleAuthUtil.GOOGLE_ACCOUNT_TYPE);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(email);
        dest.writeString(displayName);
        dest.writeString(familyName);
    }

    public static final Creator<GoogleSignInAccount> CREATOR = new Creator<GoogleSignInAccount>() {
        @Override
        public GoogleSignInAccount createFromParcel(Parcel source) {
            return new GoogleSignInAccount(source.readString(), source.readString(), source.readString());
        }

        @Override
        public GoogleSignInAccount[] newArray(int size) {
            return new GoogleSignInAccount[size];
        }
    };
}
