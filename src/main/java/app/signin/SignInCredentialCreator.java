/*
 * Decodes a SignInCredential from a Parcel in the tagged-field layout. Ids 1 to 4, 6 and 7 hold
 * strings, and id 5 holds a Uri rebuilt by Uri.CREATOR. The seven values go to the constructor in
 * id order, and any field the parcel lacks arrives as null.
 */
package app.signin;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.api.identity.SignInCredential;

import safeparcel.ParcelReader;

public final class SignInCredentialCreator implements Parcelable.Creator {
    @Override // android.os.Parcelable.Creator
    public final Object createFromParcel(Parcel parcel) {
        int end = ParcelReader.validateObjectHeader(parcel);
        String field1 = null;
        String field2 = null;
        String field3 = null;
        String field4 = null;
        Uri uri = null;
        String field6 = null;
        String field7 = null;
        while (parcel.dataPosition() < end) {
            int readInt = parcel.readInt();
            // The switch is on the low 16 bits of the header. An unlisted id, such as 8, falls to
            // default and is skipped without disturbing the fields already read.
            switch ((char) readInt) {
                case 1:
                    field1 = ParcelReader.createString(parcel, readInt);
                    break;
                case 2:
                    field2 = ParcelReader.createString(parcel, readInt);
                    break;
                case 3:
                    field3 = ParcelReader.createString(parcel, readInt);
                    break;
                case 4:
                    field4 = ParcelReader.createString(parcel, readInt);
                    break;
                case 5:
                    uri = ParcelReader.createParcelable(parcel, readInt, Uri.CREATOR);
                    break;
                case 6:
                    field6 = ParcelReader.createString(parcel, readInt);
                    break;
                case 7:
                    field7 = ParcelReader.createString(parcel, readInt);
                    break;
                default:
                    ParcelReader.skipUnknownField(parcel, readInt);
                    break;
            }
        }
        // Confirms the reads stopped exactly at the end offset taken from the object header.
        ParcelReader.ensureAtEnd(parcel, end);
        return new SignInCredential(field1, field2, field3, field4, uri, field6, field7);
    }

    @Override // android.os.Parcelable.Creator
    public final Object[] newArray(int size) {
        return new SignInCredential[size];
    }
}
