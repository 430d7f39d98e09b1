/*
 * Rebuilds a zzp object from a Parcel that uses a tagged-field layout. createFromParcel reads a
 * header that gives the end position, then loops, reading one int per field. The low 16 bits of
 * that int pick the field, and the whole int goes to ParcelReader along with the parcel. Each
 * known id fills a local variable and unknown ids are skipped. After the loop the position is
 * checked against the end, and all the locals are passed to the zzp constructor. newArray serves
 * the Parcelable.Creator contract for arrays.
 */
package app.analytics;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.measurement.internal.zzp;

import parcel.ParcelReader;

import java.util.ArrayList;

public final class AppMetadataCreator implements Parcelable.Creator {
    @Override // android.os.Parcelable.Creator
    public final Object createFromParcel(Parcel parcel) {
        // Fields are read only while the data position is below end, so reading stops at this
        // object's boundary.
        int end = ParcelReader.readHeader(parcel);
        // Fields 25 and 26 default to empty strings while the other strings default to null, so a
        // parcel lacking them still yields non-null values for these two.
        String stringField25 = "";
        String stringField26 = "";
        String stringField2 = null;
        String stringField3 = null;
        String stringField4 = null;
        String stringField5 = null;
        String stringField8 = null;
        String stringField12 = null;
        String stringField19 = null;
        Boolean optionalFlag21 = null;
        ArrayList<String> listField23 = null;
        String stringField24 = null;
        String stringField27 = null;
        long longField6 = 0;
        long longField7 = 0;
        long longField13 = 0;
        long longField14 = 0;
        long longField22 = 0;
        // Fields 9 and 16 default to true when absent; every other flag defaults to false.
        boolean flagField9 = true;
        boolean flagField16 = true;
        boolean flagField10 = false;
        int intField15 = 0;
        boolean flagField18 = false;
        // When the parcel omits field 11 it becomes Integer.MIN_VALUE widened to long, not 0.
        long longField11 = -2147483648L;
        while (parcel.dataPosition() < end) {
            int readInt = parcel.readInt();
            // The char cast keeps only the low 16 bits, so any int whose low 16 bits equal 2
            // selects case 2 whatever its upper bits hold; the full int is still handed to each
            // reader.
            switch ((char) readInt) {
                case 2:
                    stringField2 = ParcelReader.readString(parcel, readInt);
                    break;
                case 3:
                    stringField3 = ParcelReader.readString(parcel, readInt);
                    break;
                case 4:
                    stringField4 = ParcelReader.readString(parcel, readInt);
                    break;
                case 5:
                    stringField5 = ParcelReader.readString(parcel, readInt);
                    break;
                case 6:
                    longField6 = ParcelReader.readLong(parcel, readInt);
                    break;
                case 7:
                    longField7 = ParcelReader.readLong(parcel, readInt);
                    break;
                case '\b':
                    stringField8 = ParcelReader.readString(parcel, readInt);
                    break;
                case '\t':
                    flagField9 = ParcelReader.readBoolean(parcel, readInt);
                    break;
                case '\n':
                    flagField10 = ParcelReader.readBoolean(parcel, readInt);
                    break;
                case 11:
                    longField11 = ParcelReader.readLong(parcel, readInt);
                    break;
                case '\f':
                    stringField12 = ParcelReader.readString(parcel, readInt);
                    break;
                case '\r':
                    longField13 = ParcelReader.readLong(parcel, readInt);
                    break;
                case 14:
                    longField14 = ParcelReader.readLong(parcel, readInt);
                    break;
                case 15:
                    intField15 = ParcelReader.readInt(parcel, readInt);
                    break;
                case 16:
                    flagField16 = ParcelReader.readBoolean(parcel, readInt);
                    break;
                case 18:
                    flagField18 = ParcelReader.readBoolean(parcel, readInt);
                    break;
                case 19:
                    stringField19 = ParcelReader.readString(parcel, readInt);
                    break;
                case 21:
                    // Field 21 is a nullable Boolean: a size of zero gives null, otherwise
                    // ensureSize is given the size and 4 before one int is read, and any non-zero
                    // int becomes TRUE.
                    int size = ParcelReader.readSize(parcel, readInt);
                    if (size == 0) {
                        optionalFlag21 = null;
                    } else {
                        ParcelReader.ensureSize(parcel, size, 4);
                        optionalFlag21 = Boolean.valueOf(parcel.readInt() != 0);
                    }
                    break;
                case 22:
                    longField22 = ParcelReader.readLong(parcel, readInt);
                    break;
                case 23:
                    listField23 = ParcelReader.readStringList(parcel, readInt);
                    break;
                case 24:
                    stringField24 = ParcelReader.readString(parcel, readInt);
                    break;
                case 25:
                    stringField25 = ParcelReader.readString(parcel, readInt);
                    break;
                case 26:
                    stringField26 = ParcelReader.readString(parcel, readInt);
                    break;
                case 27:
                    stringField27 = ParcelReader.readString(parcel, readInt);
                    break;
                default:
                    // Ids without a case, such as 1, 17 and 20, are passed to skipField so parsing
                    // continues past them.
                    ParcelReader.skipField(parcel, readInt);
                    break;
            }
        }
        // Confirms that reading stopped exactly at end before the object is built.
        ParcelReader.ensureAtEnd(parcel, end);
        // Arguments go in ascending field-id order; many share a type, so a swapped pair would
        // still compile but put values into the wrong fields.
        return new zzp(stringField2, stringField3, stringField4, stringField5, longField6, longField7, stringField8, flagField9, flagField10, longField11, stringField12, longField13, longField14, intField15, flagField16, flagField18, stringField19, optionalFlag21, longField22, listField23, stringField24, stringField25, stringField26, stringField27);
    }

    @Override // android.os.Parcelable.Creator
    public final Object[] newArray(int i) {
        // Returns a zzp array of length i with every slot null.
        return new zzp[i];
    }
}
