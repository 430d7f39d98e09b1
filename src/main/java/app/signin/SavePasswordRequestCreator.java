/*
 * Reads a SavePasswordRequest from a Parcel. Field 1 is a nested SignInPassword decoded by that
 * class's own CREATOR, field 2 is a string, and every other field id is skipped. The loop stops at
 * the end offset from validateObjectHeader, and ensureAtEnd then checks that the reader landed
 * exactly there.
 */
package app.signin;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.api.identity.SavePasswordRequest;
import com.google.android.gms.auth.api.identity.SignInPassword;

import safeparcel.ParcelReader;

public final class SavePasswordRequestCreator implements Parcelable.Creator {
    @Override // android.os.Parcelable.Creator
    public final Object createFromParcel(Parcel parcel) {
        int end = ParcelReader.validateObjectHeader(parcel);
        SignInPassword signInPassword = null;
        String field2 = null;
        while (parcel.dataPosition() < end) {
            int readInt = parcel.readInt();
            char fieldId = (char) readInt;
            if (fieldId == 1) {
                signInPassword = ParcelReader.createParcelable(parcel, readInt, SignInPassword.CREATOR);
            } else if (fieldId != 2) {
                ParcelReader.skipUnknownField(parcel, readInt);
            } else {
                field2 = ParcelReader.createString(parcel, readInt);
            }
        }
        ParcelReader.ensureAtEnd(parcel, end);
        return new SavePasswordRequest(signInPassword, field2);
    }

    @Override // android.os.Parcelable.Creator
    public final Object[] newArray(int size) {
        return new SavePasswordRequest[size];
    }
}
