/*
 * Rebuilds a zzab object from a tagged-field Parcel. It reads a header that gives the end
 * position, then repeatedly reads an int whose low 16 bits pick the field. Strings, longs and the
 * flag use ParcelReader's typed readers, while fields 4, 8, 10 and 12 are nested parcelables
 * decoded through the CREATORs of zzll and zzav. Unknown ids are skipped, the end position is
 * checked, and the values go to the zzab constructor in field-id order.
 */
package app.analytics;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.measurement.internal.zzab;
import com.google.android.gms.measurement.internal.zzav;
import com.google.android.gms.measurement.internal.zzll;

import parcel.ParcelReader;

public final class EventParcelCreator implements Parcelable.Creator {
    @Override // android.os.Parcelable.Creator
    public final Object createFromParcel(Parcel parcel) {
        int end = ParcelReader.readHeader(parcel);
        // Object fields default to null, and numbers and the flag default to zero or false, so any
        // field missing from the parcel takes these values.
        String stringField2 = null;
        String stringField3 = null;
        zzll propertyField4 = null;
        String stringField7 = null;
        zzav eventField8 = null;
        zzav eventField10 = null;
        zzav eventField12 = null;
        long longField5 = 0;
        long longField9 = 0;
        long longField11 = 0;
        boolean flagField6 = false;
        while (parcel.dataPosition() < end) {
            int readInt = parcel.readInt();
            switch ((char) readInt) {
                case 2:
                    stringField2 = ParcelReader.readString(parcel, readInt);
                    break;
                case 3:
                    stringField3 = ParcelReader.readString(parcel, readInt);
                    break;
                case 4:
                    // The nested object is decoded by the CREATOR passed in, so its inner layout
                    // is whatever zzll reads.
                    propertyField4 = ParcelReader.readParcelable(parcel, readInt, zzll.CREATOR);
                    break;
                case 5:
                    longField5 = ParcelReader.readLong(parcel, readInt);
                    break;
                case 6:
                    flagField6 = ParcelReader.readBoolean(parcel, readInt);
                    break;
                case 7:
                    stringField7 = ParcelReader.readString(parcel, readInt);
                    break;
                case 8:
                    // Fields 8, 10 and 12 all use zzav.CREATOR; only the field id tells them
                    // apart, so the case-to-variable mapping must match the writer.
                    eventField8 = ParcelReader.readParcelable(parcel, readInt, zzav.CREATOR);
                    break;
                case 9:
                    longField9 = ParcelReader.readLong(parcel, readInt);
                    break;
                case 10:
                    eventField10 = ParcelReader.readParcelable(parcel, readInt, zzav.CREATOR);
                    break;
                case 11:
                    longField11 = ParcelReader.readLong(parcel, readInt);
                    break;
                case 12:
                    eventField12 = ParcelReader.readParcelable(parcel, readInt, zzav.CREATOR);
                    break;
                default:
                    // Unrecognized ids, including 1, go to skipField so the loop can move on to
                    // the next field.
                    ParcelReader.skipField(parcel, readInt);
                    break;
            }
        }
        // Confirms that the loop stopped exactly at end.
        ParcelReader.ensureAtEnd(parcel, end);
        return new zzab(stringField2, stringField3, propertyField4, longField5, flagField6, stringField7, eventField8, longField9, eventField10, longField11, eventField12);
    }

    @Override // android.os.Parcelable.Creator
    public final Object[] newArray(int i) {
        // Returns a zzab array of length i with every slot null.
        return new zzab[i];
    }
}
