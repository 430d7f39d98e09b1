/*
 * Rebuilds a BeginSignInResult from a Parcel in the tagged-field layout, reading field headers up
 * to the end offset that validateObjectHeader returns. Field 1 becomes a PendingIntent. Other ids
 * are skipped, so extra fields do not break reading, and if field 1 is absent the intent is null.
 */
package app.signin;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.api.identity.BeginSignInResult;

import safeparcel.ParcelReader;

public final class BeginSignInResultCreator implements Parcelable.Creator {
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
        return new BeginSignInResult(pendingIntent);
    }

    @Override // android.os.Parcelable.Creator
    public final Object[] newArray(int size) {
        return new BeginSignInResult[size];
    }
}
