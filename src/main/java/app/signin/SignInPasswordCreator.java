/*
 * Reads a SignInPassword from a Parcel in the tagged-field layout: ids 1 and 2 are strings, passed
 * to the constructor in that order, and every other id is skipped. Missing ids leave their value
 * null.
 */
package app.signin;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.api.identity.SignInPassword;

import safeparcel.ParcelReader;

public final class SignInPasswordCreator implements Parcelable.Creator {
    @Override // android.os.Parcelable.Creator
    public final Object createFromParcel(Parcel parcel) {
        int end = ParcelReader.validateObjectHeader(parcel);
        String field1 = null;
        String field2 = null;
        while (parcel.dataPosition() < end) {
            int readInt = parcel.readInt();
            // Taking the char keeps only the low 16 bits of the header as the id, so a header of
            // 0x00080001 gives 1 and fills field1.
            char fieldId = (char) readInt;
            if (fieldId == 1) {
                field1 = ParcelReader.createString(parcel, readInt);
            } else if (fieldId != 2) {
                ParcelReader.skipUnknownField(parcel, readInt);
            } else {
                field2 = ParcelReader.createString(parcel, readInt);
            }
        }
        ParcelReader.ensureAtEnd(parcel, end);
        return new SignInPassword(field1, field2);
    }

    @Override // android.os.Parcelable.Creator
    public final Object[] newArray(int size) {
        return new SignInPassword[size];
    }
}
