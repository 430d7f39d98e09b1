/*
 * Decodes a SavePasswordResult from a tagged-field Parcel. Only field id 1 is used, and it is read
 * as a PendingIntent through PendingIntent.CREATOR. Any other id is passed over, so unknown fields
 * are tolerated, and a parcel without field 1 gives a result holding null.
 */
package app.signin;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.api.identity.SavePasswordResult;

import safeparcel.ParcelReader;

public final class SavePasswordResultCreator implements Parcelable.Creator {
    @Override // android.os.Parcelable.Creator
    public final Object createFromParcel(Parcel parcel) {
        int end = ParcelReader.validateObjectHeader(parcel);
        PendingIntent pendingIntent = null;
        while (parcel.dataPosition() < end) {
            int readInt = parcel.readInt();
            if ((char) readInt != 1) {
                ParcelReader.skipUnknownField(parcel, readInt);
            } else {
                pendingIntent = ParcelReader.createParcelable(parcel, readInt, PendingIntent.CREATOR);
            }
        }
        ParcelReader.ensureAtEnd(parcel, end);
        return new SavePasswordResult(pendingIntent);
    }

    @Override // android.os.Parcelable.Creator
    public final Object[] newArray(int size) {
        return new SavePasswordResult[size];
    }
}
