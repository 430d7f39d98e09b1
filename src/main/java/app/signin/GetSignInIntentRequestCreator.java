/*
 * Rebuilds a GetSignInIntentRequest from a Parcel by walking tagged fields between the object
 * header and its end offset. Field ids 1 to 3 are strings, passed to the constructor in id order,
 * and any absent id stays null; ensureAtEnd checks where the reader stopped.
 */
package app.signin;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.api.identity.GetSignInIntentRequest;

import safeparcel.ParcelReader;

public final class GetSignInIntentRequestCreator implements Parcelable.Creator {
    @Override // android.os.Parcelable.Creator
    public final Object createFromParcel(Parcel parcel) {
        int end = ParcelReader.validateObjectHeader(parcel);
        String field1 = null;
        String field2 = null;
        String field3 = null;
        while (parcel.dataPosition() < end) {
            int readInt = parcel.readInt();
            // The char cast keeps the low 16 bits of the header as the field id, so a header of
            // 0x00100002 gives 2 and fills field2.
            char fieldId = (char) readInt;
            if (fieldId == 1) {
                field1 = ParcelReader.createString(parcel, readInt);
            } else if (fieldId == 2) {
                field2 = ParcelReader.createString(parcel, readInt);
            } else if (fieldId != 3) {
                ParcelReader.skipUnknownField(parcel, readInt);
            } else {
                field3 = ParcelReader.createString(parcel, readInt);
            }
        }
        ParcelReader.ensureAtEnd(parcel, end);
        return new GetSignInIntentRequest(field1, field2, field3);
    }

    @Override // android.os.Parcelable.Creator
    public final Object[] newArray(int size) {
        return new GetSignInIntentRequest[size];
    }
}
